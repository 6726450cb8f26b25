package com.lorlemex.gdxug;

/**
 * The build configuration that ACRA reads (AcraApplication); values match AndroidPlatformSpec.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorlemex.gdxug";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "1.9.0";
}
