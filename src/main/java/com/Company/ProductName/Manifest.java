/*
 * Holds one constant, the name of the cloud-to-device message permission, for this package's code.
 */
package com.Company.ProductName;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.syratix.hillclimb.permission.C2D_MESSAGE";
    }
}
