package com.evtevik.mpulib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.evtevik.mpulib";
}
