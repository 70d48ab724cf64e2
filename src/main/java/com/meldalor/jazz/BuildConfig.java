package com.meldalor.jazz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meldalor.newage";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newage";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.9.18";
}
