package com.brirenix.ccme;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LIVE = true;
  public static final String APPLICATION_ID = "com.brirenix.ccme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final String VERSION_NAME = "2.5";
  public static final int VERSION_CODE = 7;
  public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
  public static final String SERVER_API_HOST = "http://api.example/";
  public static final String SERVER_API_URL = "http://api.example/api/?request=/api";
  public static final String SERVER_API_RESOURCES = "http://api.example/resources";
}
