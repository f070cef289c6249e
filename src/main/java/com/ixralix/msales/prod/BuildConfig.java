package com.ixralix.msales.prod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixralix.msales.prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v4.6";
  public static final String APP_URL = "https://api.example/app_server/";
  public static final String CA_KEY = "YOUR_CA_KEY";
  public static final String WX_KEY = "YOUR_WX_APP_ID";
}
