package com.Renrivo.android.slitte.App;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Renrivo.android.Slitte6176909419";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ad";
  public static final int VERSION_CODE = 5421;
  public static final String VERSION_NAME = "5.421";
}
