package com.welledex.pakofesta;

//Declares the application's custom permission names.
public final class Manifest
{
  /**
   * Nested class mirroring the platform's Manifest.permission naming.
   */
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.welledex.pakofesta.permission.C2D_MESSAGE";
  }
}
