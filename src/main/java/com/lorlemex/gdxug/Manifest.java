/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.lorlemex.gdxug;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorlemex.gdxug.permission.C2D_MESSAGE";

    }
}
