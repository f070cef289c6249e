// Stand-in for Agora RTC's io.agora.rtc.IRtcEngineEventHandler: the callbacks ZAVoiceManager overrides, all empty here.
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

public abstract class IRtcEngineEventHandler {

  public static class AudioVolumeInfo {
    public int uid;
    public int volume;
  }

  /**
   * RtcStats and LocalAudioStats carry no fields in this stub, unlike Agora's, which report
   * figures such as call duration, bytes sent and sent bitrate, and RemoteAudioStats keeps fewer
   * fields than Agora's.
   */
  public static class RtcStats {
  }

  public static class LocalAudioStats {
  }

  public static class RemoteAudioStats {
    public int uid;
    public int frozenRate;
    public int audioLossRate;
    public int jitterBufferDelay;
    public int mosValue;
  }

  public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
  public void onLeaveChannel(RtcStats stats) {}
  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
  public void onAudioRouteChanged(int routing) {}
  public void onError(int err) {}
  public void onWarning(int warn) {}
  public void onActiveSpeaker(int uid) {}
  public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
  public void onClientRoleChanged(int oldRole, int newRole) {}
  public void onLocalUserRegistered(int uid, String userAccount) {}
  public void onUserInfoUpdated(int uid, UserInfo userInfo) {}
  public void onUserJoined(int uid, int elapsed) {}
  public void onUserOffline(int uid, int reason) {}
  public void onUserMuteAudio(int uid, boolean muted) {}
  public void onRtcStats(RtcStats stats) {}
  public void onConnectionStateChanged(int state, int reason) {}
  public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}
  public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {}
  public void onAudioSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {}
  public void onLastmileQuality(int quality) {}
  public void onLocalAudioStats(LocalAudioStats stats) {}
  public void onRemoteAudioStats(RemoteAudioStats stats) {}
  public void onLocalAudioStateChanged(int state, int error) {}
  public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {}
  public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {}
}
