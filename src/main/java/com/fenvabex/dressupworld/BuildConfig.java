package com.fenvabex.dressupworld;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvabex.dressupworld";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleNone";
  public static final int VERSION_CODE = 14501;
  public static final String VERSION_NAME = "1.45.101";
  public static final long BUILD_TIME = 1734507924609L;
  // Field from product flavor: google
  public static final String FLAVOR_base_version = "google";
  // Field from product flavor: none
  public static final String FLAVOR_objective_store = "none";
}
