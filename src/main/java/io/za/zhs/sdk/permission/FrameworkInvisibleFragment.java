/*
 * Headless platform Fragment that requests runtime permissions. build finds or adds the retained
 * instance by tag, and requestNow stores the callback and asks the system after a short delay.
 * onRequestPermissionsResult then sorts the answers and reports them through Callback. Only one
 * callback is held, so a second requestNow before the first result replaces it.
 */
package io.za.zhs.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.za.zhs.log.ZALog;

import java.util.LinkedList;
import java.util.List;

@Deprecated
public class FrameworkInvisibleFragment extends Fragment {

  private static final String FRAGMENT_TAG = "InvisibleFragment";
  public static final int REQUEST_PERMISSIONS = 1;
  private Callback callback;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);// Keep this fragment across configuration changes
    ZALog.i("kk", "onCreate ac1 = " + getActivity());
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    ZALog.i("kk", "onAttach");
  }

  public void requestNow(final String[] permissions, final Callback callback) {
    ZALog.d("kk", "requestNow() called with: permissions = [" + permissions
        + "], callback = [" + callback + "]");
    this.callback = callback;
    // Below API 23 nothing is requested and the callback is never called.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // build adds the fragment with an asynchronous commit. requestPermissions needs an attached
      // fragment, so it is posted 100 ms later on this thread's Looper, letting that commit run
      // first.
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          Log.d("kk", "run() called in requestNow");
          requestPermissions(permissions, REQUEST_PERMISSIONS);
        }
      }, 100);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results for another request code, or with no callback set, are ignored.
    if (REQUEST_PERMISSIONS == requestCode && callback != null) {
      ZALog.i("kk", "ac2 = " + getActivity());
      List<String> grantedList = new LinkedList<>();
      List<String> rationaleList = new LinkedList<>();
      List<String> deniedList = new LinkedList<>();
      // Each permission lands in one list. For [CAMERA, RECORD_AUDIO] with results [GRANTED,
      // DENIED] and a rationale shown for RECORD_AUDIO, rationale is [RECORD_AUDIO] and denied is
      // empty.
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
      callback.onRequestPermissionsResult(allGranted, rationaleList.toArray(new String[0]),
          deniedList.toArray(new String[0]));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ZALog.i("kk", "InvisibleFragment onDestroy");
  }

  public static FrameworkInvisibleFragment build(Activity activity) {
    Fragment existedFragment =
        activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    ZALog.i("kk", "findFragmentByTag " + Thread.currentThread().getName());
    ZALog.i("kk", "findFragmentByTag " + existedFragment);
    // Reusing the tagged instance keeps one fragment per activity; the support fragment uses the
    // same tag but lives in a separate manager.
    if (existedFragment != null) {
      return (FrameworkInvisibleFragment) existedFragment;
    }
    FrameworkInvisibleFragment storeFragment = new FrameworkInvisibleFragment();
    activity.getFragmentManager().beginTransaction()
        .add(storeFragment, FRAGMENT_TAG)
        .commitAllowingStateLoss();
    return storeFragment;
  }
}
