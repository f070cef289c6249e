/*
 * Reports a permission request's outcome: whether all were granted, plus those refused with and
 * without rationale.
 */
package io.za.zhs.sdk.permission;

public interface Callback {

  void onRequestPermissionsResult(boolean allGranted, String[] rationalePermissions, String[] deniedPermissions);
}
