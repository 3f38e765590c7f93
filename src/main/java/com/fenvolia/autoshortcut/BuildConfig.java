package com.fenvolia.autoshortcut;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvolia.autoshortcut";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.15";
  public static final int VERSION_CODE = 15;
}
