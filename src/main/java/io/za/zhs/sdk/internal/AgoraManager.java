/*
 * Process-wide wrapper around ZAVoiceManager: a lazily created singleton forwards join, leave and
 * destroy calls, and destroy clears the singleton so later calls get a fresh instance.
 */
package io.za.zhs.sdk.internal;

import android.content.Context;

import io.za.zhs.log.ZALog;
import io.za.zhs.rtc.ZAVoiceManager;

public class AgoraManager {

  private static volatile AgoraManager agoraManager;
  private final ZAVoiceManager voiceManager;

  public static AgoraManager getINSTANCE() {
    // Double-checked locking; the volatile field makes the fully built instance visible to other
    // threads.
    if (agoraManager == null) {
      synchronized (AgoraManager.class) {
        if (agoraManager == null) {
          agoraManager = new AgoraManager();
        }
      }
    }
    return agoraManager;
  }

  private AgoraManager() {
    voiceManager = ZAVoiceManager.getINSTANCE();
    voiceManager.setDebug(true);
  }

  public void initEngineAndJoinChannel(AgoraMetaData data, Context context) {
    ZALog.v("initAgoraEngineAndJoinChannel() called with: data = ["
        + data + "], context = [" + context + "]");
    voiceManager.initEngineAndJoinChannel(context, data.appId, data.accessToken, data.channelName,
        data.optionalInfo, data.uid);
  }

  public void leaveChannel() {
    ZALog.i("ZALog", "leaveChannel()");
    voiceManager.leaveChannel();
  }

  public void destroy() {
    ZALog.i("ZALog", "destroy()");
    voiceManager.destroy();
    // After this, the next getINSTANCE call builds a new manager and fetches ZAVoiceManager again.
    agoraManager = null;
  }
}
