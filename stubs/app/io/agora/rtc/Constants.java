// Stand-in for Agora RTC's io.agora.rtc.Constants (values as the callers' Javadoc gives them).
package io.agora.rtc;

public class Constants {
  public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
  public static final int CLIENT_ROLE_BROADCASTER = 1;

  public static final int CONNECTION_STATE_DISCONNECTED = 1;
  public static final int CONNECTION_STATE_CONNECTING = 2;
  public static final int CONNECTION_STATE_CONNECTED = 3;
  public static final int CONNECTION_STATE_RECONNECTING = 4;
  public static final int CONNECTION_STATE_FAILED = 5;

  public static final int CONNECTION_CHANGED_CONNECTING = 0;
  public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
  public static final int CONNECTION_CHANGED_INTERRUPTED = 2;
  public static final int CONNECTION_CHANGED_BANNED_BY_SERVER = 3;
  public static final int CONNECTION_CHANGED_JOIN_FAILED = 4;
  public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
  public static final int CONNECTION_CHANGED_INVALID_APP_ID = 6;
  public static final int CONNECTION_CHANGED_INVALID_CHANNEL_NAME = 7;
  public static final int CONNECTION_CHANGED_INVALID_TOKEN = 8;
  public static final int CONNECTION_CHANGED_TOKEN_EXPIRED = 9;
  public static final int CONNECTION_CHANGED_REJECTED_BY_SERVER = 10;
  public static final int CONNECTION_CHANGED_SETTING_PROXY_SERVER = 11;
  public static final int CONNECTION_CHANGED_RENEW_TOKEN = 12;
  public static final int CONNECTION_CHANGED_CLIENT_IP_ADDRESS_CHANGED = 13;
  public static final int CONNECTION_CHANGED_KEEP_ALIVE_TIMEOUT = 14;
}
