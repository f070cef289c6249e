/*
 * Static helpers for checking and requesting a single runtime permission. requestPermission sends
 * FragmentActivity hosts to InvisibleFragment and other activities to ZHSPermissionActivity.
 * forwardToSettings opens the app's system details page for permissions the user has blocked.
 */
package io.za.zhs.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.za.zhs.log.ZALog;

public class PermissionMediator {

  public static boolean shouldShowRationale(Activity ac, String permission) {
    return ActivityCompat.shouldShowRequestPermissionRationale(ac, permission);
  }

  public static boolean isGranted(Context ac, String permission) {
    return ContextCompat.checkSelfPermission(ac, permission) ==
        PackageManager.PERMISSION_GRANTED;
  }

  public static void requestPermission(Activity targetActivity, String permission,
      Callback callback) {
    boolean isSupportActivity = targetActivity instanceof FragmentActivity;
    if (isSupportActivity) {
      requestPermission((FragmentActivity) targetActivity, permission, callback);
    } else {
      requestPermissionViaActivity(targetActivity, permission, callback);
    }
  }

  public static void requestPermissionViaActivity(Activity targetActivity, String permission,
      Callback callback) {
    // The permission and callback reach ZHSPermissionActivity through its static fields, so they
    // must be set before startActivity; a second request before the first finishes overwrites
    // them.
    ZHSPermissionActivity.permission = permission;
    ZHSPermissionActivity.callback = callback;
    targetActivity.startActivity(new Intent(targetActivity, ZHSPermissionActivity.class));
    // Passing 0, 0 turns off the transition animation for the started activity.
    targetActivity.overridePendingTransition(0, 0);
  }

  public static void requestPermission(FragmentActivity targetActivity, String permission,
      Callback callback) {
    InvisibleFragment invisibleFragment = InvisibleFragment.build(targetActivity);
    invisibleFragment.requestNow(new String[]{permission}, callback);
  }

  public static void forwardToSettings(Activity ac) {
    ZALog.i("kk", "forwardToSettings ac = " + ac);
    // Starting the settings screen can fail, for example with ActivityNotFoundException; the error
    // is logged and the call returns quietly.
    try {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", ac.getPackageName(), null));
      ac.startActivity(intent);
    } catch (Exception e) {
      ZALog.e(e);
    }
  }
}
