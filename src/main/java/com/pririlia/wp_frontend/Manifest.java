/*
 * Exposes one custom permission name as a string constant in a nested class.
 */
package com.pririlia.wp_frontend;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pririlia.wpf_eleconomistadiario.permission.C2D_MESSAGE";
    }
}
