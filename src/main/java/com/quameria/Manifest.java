/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.quameria;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quameria.permission.C2D_MESSAGE";
    }
}
