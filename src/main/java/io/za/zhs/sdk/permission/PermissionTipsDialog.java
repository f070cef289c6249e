/*
 * Two-button alert used around a permission request. Each factory builds the dialog, attaches a
 * listener, stores a string resource as the message and shows it through the support fragment
 * manager. The buttons report back through DialogListener.
 */
package io.za.zhs.sdk.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import io.za.zhs.library.R;

public class PermissionTipsDialog extends DialogFragment {

  private DialogListener listener;
  /**
   * String resource id; 0 until setMessage runs, so show only through the factory methods. It is
   * kept in the arguments, so a recreated dialog shows it again.
   */
  private int message;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The arguments are read first because fields are lost when the system recreates the fragment,
    // while arguments survive.
    builder.setMessage(getArguments() != null ? getArguments().getInt("message") : message)
        .setPositiveButton(R.string.zhs_permission_confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // The listener is a plain field, so on a recreated dialog it is null and the buttons
            // only dismiss.
            if (listener != null) {
              listener.onPositiveClick();
            }
          }
        })
        .setNegativeButton(R.string.zhs_permission_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            if (listener != null) {
              listener.onNegativeClick();
            }
          }
        });
    // Create the AlertDialog object and return it
    return builder.create();
  }

  public void setDialogListener(DialogListener listener) {
    this.listener = listener;
  }

  /**
   * Writes the id to both the field and the arguments. It replaces any arguments set earlier and
   * must run before the fragment is added, since setArguments is refused afterwards.
   */
  public void setMessage(int message) {
    this.message = message;
    Bundle args = new Bundle();
    args.putInt("message", message);
    setArguments(args);
  }

  public static void showRequestTip(FragmentActivity fragmentActivity, DialogListener listener) {
    PermissionTipsDialog permissionTipsDialog = new PermissionTipsDialog();
    permissionTipsDialog.setDialogListener(listener);
    permissionTipsDialog.setMessage(R.string.zhs_permission_tips);
    permissionTipsDialog.show(fragmentActivity.getSupportFragmentManager(), "missiles");
  }

  public static void showPermanentDeniedTip(FragmentActivity fragmentActivity,
      DialogListener listener) {
    PermissionTipsDialog permissionTipsDialog = new PermissionTipsDialog();
    permissionTipsDialog.setDialogListener(listener);
    permissionTipsDialog.setMessage(R.string.zhs_permission_deny);
    permissionTipsDialog.show(fragmentActivity.getSupportFragmentManager(), "missiles");
  }

  /**
   * Either callback runs after its button is pressed; AlertDialog dismisses the dialog in both
   * cases.
   */
  public interface DialogListener {
    void onPositiveClick();
    void onNegativeClick();
  }
}
