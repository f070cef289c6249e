/*
 * Support-library permission fragment that PermissionMediator uses for FragmentActivity hosts.
 * build attaches a retained headless instance synchronously, and requestNow asks the system at
 * once. The answers are then split into granted, rationale and denied lists for Callback.
 */
package io.za.zhs.sdk.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.za.zhs.log.ZALog;

import java.util.LinkedList;
import java.util.List;

public class InvisibleFragment extends Fragment {

  private static final String FRAGMENT_TAG = "InvisibleFragment";
  public static final int REQUEST_PERMISSIONS = 1;
  private Callback callback;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);// Keep this fragment across configuration changes
    ZALog.i("kk", "ac1 = " +getActivity());
  }

  public void requestNow(String[] permissions, Callback callback) {
    this.callback = callback;
    // No delay is needed here because build commits synchronously, so the fragment is already
    // attached.
    requestPermissions(permissions, REQUEST_PERMISSIONS);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (REQUEST_PERMISSIONS == requestCode && callback != null) {
      ZALog.i("kk", "ac2 = " + getActivity());
      List<String> grantedList = new LinkedList<>();
      List<String> rationaleList = new LinkedList<>();
      List<String> deniedList = new LinkedList<>();
      // A refused permission goes to rationaleList if the system would still show a rationale,
      // otherwise to deniedList; grantedList only feeds the all-granted count.
      for (int i = 0; i < permissions.length; i++) {
        String permission = permissions[i];
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          grantedList.add(permission);
        } else if (shouldShowRequestPermissionRationale(permission)) {
          rationaleList.add(permissions[i]);
        } else {
          // User ticked never to show permission again
          deniedList.add(permissions[i]);
        }
      }
      // Example: 2 requested, 1 granted gives false. An empty result (a cancelled request) gives
      // false too.
      boolean allGranted = permissions.length > 0 && grantedList.size() == permissions.length;
      callback.onRequestPermissionsResult(allGranted, rationaleList.toArray(new String[0]), deniedList.toArray(new String[0]));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ZALog.i("kk", "InvisibleFragment onDestroy");
  }

  public static InvisibleFragment build(FragmentActivity fragmentActivity) {
    Fragment existedFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    ZALog.i("kk", "findFragmentByTag " + Thread.currentThread().getName());
    ZALog.i("kk", "findFragmentByTag " + existedFragment);
    if (existedFragment != null) {
      return (InvisibleFragment) existedFragment;
    }
    InvisibleFragment storeFragment = new InvisibleFragment();
    fragmentActivity.getSupportFragmentManager().beginTransaction()
        .add(storeFragment, FRAGMENT_TAG)
        .commitNowAllowingStateLoss();
    return storeFragment;
  }
}
