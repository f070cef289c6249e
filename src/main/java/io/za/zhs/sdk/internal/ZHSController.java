package io.za.zhs.sdk.internal;

import android.Manifest;
import android.app.Activity;

import org.json.JSONException;

import io.za.zhs.log.ZALog;
import io.za.zhs.sdk.permission.Callback;
import io.za.zhs.sdk.permission.PermissionMediator;

/**
 * Carries the page's calls (JavaScript thread) over to the UI thread: openAudio joins the voice room
 * once the microphone is granted, closeAudio leaves it.
 */
public class ZHSController {

  private final Activity activity;

  public ZHSController(Activity activity) {
    this.activity = activity;
  }

  public void openAudio(final String jsonData) {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        final AgoraMetaData data;
        try {
          // Bad JSON is only logged. The page gets no answer and nothing joins.
          data = new AgoraMetaData(jsonData);
        } catch (JSONException e) {
          ZALog.e(e);
          return;
        }
        if (PermissionMediator.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
          AgoraManager.getINSTANCE().initEngineAndJoinChannel(data, activity);
          return;
        }
        // Not granted yet: ask (the tips and the way to the settings page come with the request),
        // and join only once it is granted.
        PermissionMediator.requestPermission(activity, Manifest.permission.RECORD_AUDIO, new Callback() {
          @Override
          public void onRequestPermissionsResult(boolean allGranted, String[] rationalePermissions,
              String[] deniedPermissions) {
            if (allGranted) {
              // data is final, so this callback can join with the parsed values even long after
              // the request.
              AgoraManager.getINSTANCE().initEngineAndJoinChannel(data, activity);
            } else {
              ZALog.e("openAudio: RECORD_AUDIO not granted, not joining");
            }
          }
        });
      }
    });
  }

  public void closeAudio() {
    // This is queued on the UI thread behind earlier posted work. A join still waiting on the
    // permission prompt can run after this leave.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        AgoraManager.getINSTANCE().leaveChannel();
      }
    });
  }
}
