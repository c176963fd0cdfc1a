/*
 * Declares a single constant permission name in a nested permission class.
 */
package com.raltafen.quizi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.raltafen.quizi.pushnotification.permission.C2D_MESSAGE";
    }
}
