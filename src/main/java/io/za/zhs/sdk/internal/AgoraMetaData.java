/*
 * Holds the parameters for joining a voice channel, built either from separate values or from a
 * JSON string sent by the page; toString hides the token.
 */
package io.za.zhs.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraMetaData {

  public String appId;
  public String accessToken;
  public String channelName;
  public int uid;
  public String optionalInfo;
  public String url;

  public AgoraMetaData(String appId, String accessToken, String channelName, int uid,
      String optionalInfo) {
    init(appId, accessToken, channelName, uid, optionalInfo);
  }

  /**
   * Reads the keys appId, token, channel, uuid and url. A missing string key yields an empty
   * string and a missing uuid yields 0, so {"channel":"c","uuid":7} gives appId "", uid 7 and url
   * "". optionalInfo is always "", and JSONException is thrown if the text is not a JSON object.
   */
  public AgoraMetaData(String jsonData) throws JSONException {
    JSONObject jsonAgora = new JSONObject(jsonData);
    init(jsonAgora.optString("appId"),
        jsonAgora.optString("token"),
        jsonAgora.optString("channel"),
        jsonAgora.optInt("uuid"),
        "", jsonAgora.optString("url"));
  }

  /**
   * This overload leaves url untouched, so objects built by the value constructor keep url null.
   */
  private void init(String appId, String accessToken, String channelName, int uid,
      String optionalInfo) {
    this.appId = appId;
    this.accessToken = accessToken;
    this.channelName = channelName;
    this.uid = uid;
    this.optionalInfo = optionalInfo;
  }

  private void init(String appId, String accessToken, String channelName, int uid,
      String optionalInfo, String url) {
    this.appId = appId;
    this.accessToken = accessToken;
    this.channelName = channelName;
    this.uid = uid;
    this.optionalInfo = optionalInfo;
    this.url = url;
  }

  @Override public String toString() {
    // The access token is masked so it never ends up in logs
    return "AgoraMetaData{" +
        "appId='" + appId + '\'' +
        ", accessToken='" + (accessToken == null ? null : "***") + '\'' +
        ", channelName='" + channelName + '\'' +
        ", uid=" + uid +
        ", optionalInfo='" + optionalInfo + '\'' +
        '}';
  }
}
