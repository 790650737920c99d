/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.rennetix.smsin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rennetix.smsin.permission.C2D_MESSAGE";
    }
}
