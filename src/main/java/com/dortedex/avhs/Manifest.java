/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.dortedex.avhs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dortedex.avhs.permission.C2D_MESSAGE";
    }
}
