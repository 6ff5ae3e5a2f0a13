package com.torvovex.helper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.app.miaoquanmao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mqm001";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.1.4";
  public static final boolean ALLOW_UPDATE = false;
  public static final boolean FORCE_UPDATE = false;
}
