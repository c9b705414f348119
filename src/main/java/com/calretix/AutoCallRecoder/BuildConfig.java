package com.calretix.AutoCallRecoder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calretix.AutoCallRecoder";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 757;
  public static final String VERSION_NAME = "7.5.7";
}
