package com.draratro.csx.quiver.core.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draratro.csx.quiver.core.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30101;
  public static final String VERSION_NAME = "3.1.1-vtvs";
  public static final String PROJECT_VERSION_EXT = "vtvs";
  public static final String PROJECT_VERSION_MAJOR = "3";
  public static final String PROJECT_VERSION_MINOR = "1";
  public static final String PROJECT_VERSION_PATCH = "1";
}
