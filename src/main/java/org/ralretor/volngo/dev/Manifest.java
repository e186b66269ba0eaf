/*
 * Holds one string constant naming a custom app permission, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package org.ralretor.volngo.dev;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.ralretor.volngo.permission.C2D_MESSAGE";
    }
}
