package com.renvelor.aiyo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvelor.aiyo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huaxicdfaner";
  public static final int VERSION_CODE = 20151125;
  public static final String VERSION_NAME = "1.6.3";
}
