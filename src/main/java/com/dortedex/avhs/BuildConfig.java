package com.dortedex.avhs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortedex.avhs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "axis";
  public static final int VERSION_CODE = 20203;
  public static final String VERSION_NAME = "2.2.3";
  public static final boolean DEV_FEATURES_ON = false;
  public static final boolean LOGS_ON = false;
}
