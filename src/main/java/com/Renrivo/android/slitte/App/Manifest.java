package com.Renrivo.android.slitte.App;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission string is the application id plus a suffix, so it must follow any change to that
   * id.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.Renrivo.android.Slitte6176909419.permission.C2D_MESSAGE";
  }
}
