/*
 * Compile-time constants for this module's build: application id, a release build type with DEBUG
 * off, and the version code and name.
 */
package com.fenlanor.mclient;

public final class MClientBuildConfig {
  public static final String APPLICATION_ID = "com.fenlanor.mclient";
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 204;

  public static final String VERSION_NAME = "2.0.4";
}
