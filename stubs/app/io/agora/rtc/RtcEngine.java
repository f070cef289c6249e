// Stand-in for Agora RTC's io.agora.rtc.RtcEngine: no audio or network; it records what it was asked
// (public fields, `last` = the engine made by the latest create) and answers through the handler.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {
  public static RtcEngine last;

  public final String appId;
  public final IRtcEngineEventHandler handler;
  public int channelProfile;
  public int clientRole;
  public String token;
  public String channelName;
  public String optionalInfo;
  public int uid;
  public boolean joined;
  public boolean destroyed;

  private RtcEngine(String appId, IRtcEngineEventHandler handler) {
    this.appId = appId;
    this.handler = handler;
  }

  public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
    if (context == null || handler == null) {
      throw new Exception("Failed to initialize Agora Rtc SDK");
    }
    last = new RtcEngine(appId, handler);
    return last;
  }

  public static synchronized void destroy() {
    if (last != null) {
      last.destroyed = true;
      last.joined = false;
    }
  }

  public static String getErrorDescription(int err) {
    switch (err) {
      case 0: return "no error";
      case 2: return "invalid argument";
      case 5: return "request rejected";
      case 7: return "engine not initialized";
      case 101: return "invalid app id";
      default: return "error " + err;
    }
  }

  public int setChannelProfile(int profile) {
    if (destroyed) return -7;
    channelProfile = profile;
    return 0;
  }

  public int setClientRole(int role) {
    if (destroyed) return -7;
    clientRole = role;
    return 0;
  }

  public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
    if (destroyed) return -7;
    if (channelName == null || channelName.isEmpty()) return -2;
    if (joined) return -5;
    this.token = token;
    this.channelName = channelName;
    this.optionalInfo = optionalInfo;
    // In this stub the callbacks fire on the caller's thread before joinChannel returns, unlike
    // Agora, which returns at once and reports connection and join results later on its own
    // callback thread.
    handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
    if (appId == null || appId.isEmpty()) {
      handler.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, Constants.CONNECTION_CHANGED_INVALID_APP_ID);
      handler.onError(101);
      return 0;
    }
    joined = true;
    uid = optionalUid != 0 ? optionalUid : (int) (System.nanoTime() & 0x7fffffff);
    handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
    handler.onJoinChannelSuccess(channelName, uid, 0);
    return 0;
  }

  public int leaveChannel() {
    if (destroyed) return -7;
    if (joined) {
      joined = false;
      // This stub passes an empty RtcStats, unlike Agora, which reports the call's figures here.
      handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
      handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
    }
    return 0;
  }
}
