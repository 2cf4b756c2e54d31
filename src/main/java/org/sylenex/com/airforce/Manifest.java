/*
 * Holds this package's C2D_MESSAGE permission name as a compile-time constant.
 */
package org.sylenex.com.airforce;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.sylenex.com.airforce.permission.C2D_MESSAGE";
    }
}
