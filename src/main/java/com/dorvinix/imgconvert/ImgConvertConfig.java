/*
 * Holds fixed build constants: the application id, build type, an empty flavor, version code 1 and
 * name "1.0", and a debug flag parsed from the string "true".
 */
package com.dorvinix.imgconvert;

/**
 * Build configuration values.
 */
public final class ImgConvertConfig {
  public static final String APPLICATION_ID = "com.dorvinix.imgconvert";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
