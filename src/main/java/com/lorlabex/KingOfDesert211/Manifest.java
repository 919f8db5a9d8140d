/*
 * Holds permission name strings as compile-time constants inside a nested permission class, so
 * code can reference them by field.
 */
package com.lorlabex.KingOfDesert211;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorlabex.KingOfDesert.permission.C2D_MESSAGE";
        public static final String KingOfDesert="getui.permission.GetuiService.com.lorlabex.KingOfDesert";
    }
}
