// Stand-in for Agora RTC's io.agora.rtc.models.UserInfo.
package io.agora.rtc.models;

public class UserInfo {
  public int uid;
  public String userAccount;
}
