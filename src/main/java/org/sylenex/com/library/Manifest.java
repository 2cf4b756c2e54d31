/*
 * The same single permission constant, scoped to the library package instead.
 */
package org.sylenex.com.library;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.sylenex.com.library.permission.C2D_MESSAGE";
    }
}
