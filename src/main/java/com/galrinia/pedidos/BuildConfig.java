package com.galrinia.pedidos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galrinia.pedidos";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String DEFAULT_URL = "servidor";
  public static final String DEFAULT_NAME = "galrinia_mobile";
  public static final String DEFAULT_PORT = "8080";
}
