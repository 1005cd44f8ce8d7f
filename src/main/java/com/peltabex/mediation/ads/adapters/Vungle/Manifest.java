package com.peltabex.mediation.ads.adapters.Vungle;

/**
 * Holds permission name constants; this value matches every other package's Manifest.
 */
public final class Manifest {

  /**
   * Permissions for the package.
   */
  public static final class permission {
    /**
     * Allows the app to register for GCM notifications
     */
    public static final String C2D_MESSAGE = "com.syratix.hillclimb.permission.C2D_MESSAGE";
  }
}
