/*
 * Relays one permission request through a FragmentActivity. The caller fills the static permission
 * and callback fields and starts it, and onCreate asks at once. While the system still allows
 * asking again, a denial leads to tips. Once it does not, the user is pointed to the settings
 * page. Every branch that ends goes through answer, which hands over the result and finishes the
 * activity.
 */
package io.za.zhs.sdk.permission;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Translucent activity that PermissionMediator starts for hosts that are not FragmentActivity: it
 * asks for {@link #permission} through FrameworkInvisibleFragment, shows the tips (ask again) or, when the
 * permission is denied for good, the way to the settings page, then answers {@link #callback}.
 */
public class ZHSPermissionActivity extends FragmentActivity {

  /**
   * These fields are static so they outlive the intent. Both must be set before the activity
   * starts, because onCreate reads them right away.
   */
  public static String permission;
  public static Callback callback;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    request();
  }

  private void request() {
    FrameworkInvisibleFragment.build(this).requestNow(new String[]{permission}, new Callback() {
      @Override
      public void onRequestPermissionsResult(final boolean allGranted,
          final String[] rationalePermissions, final String[] deniedPermissions) {
        if (allGranted) {
          answer(true, rationalePermissions, deniedPermissions);
        } else if (rationalePermissions.length > 0) {
          PermissionTipsDialog.showRequestTip(ZHSPermissionActivity.this,
              new PermissionTipsDialog.DialogListener() {
                @Override public void onPositiveClick() {
                  request();
                }

                @Override public void onNegativeClick() {
                  answer(false, rationalePermissions, deniedPermissions);
                }
              });
        } else {
          PermissionTipsDialog.showPermanentDeniedTip(ZHSPermissionActivity.this,
              new PermissionTipsDialog.DialogListener() {
                @Override public void onPositiveClick() {
                  // The result is false even if the user grants the permission on the settings
                  // page later.
                  PermissionMediator.forwardToSettings(ZHSPermissionActivity.this);
                  answer(false, rationalePermissions, deniedPermissions);
                }

                @Override public void onNegativeClick() {
                  answer(false, rationalePermissions, deniedPermissions);
                }
              });
        }
      }
    });
  }

  private void answer(boolean allGranted, String[] rationalePermissions,
      String[] deniedPermissions) {
    // The callback is taken and the statics are cleared before it runs. So a callback that starts
    // another request keeps the values it sets.
    Callback target = callback;
    permission = null;
    callback = null;
    if (target != null) {
      target.onRequestPermissionsResult(allGranted, rationalePermissions, deniedPermissions);
    }
    finish();
    // Zero animations make the activity vanish without a visible transition.
    overridePendingTransition(0, 0);
  }
}
