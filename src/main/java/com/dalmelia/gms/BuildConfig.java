package com.dalmelia.gms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalmelia.gms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "1003a";
  public static final int VERSION_CODE = 13002;
  public static final String VERSION_NAME = "1.3.2";
}
