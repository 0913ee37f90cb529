/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package com.raldatix.runniiapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.raldatix.runniiapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.raldatix.runniiapp.permission.MAPS_RECEIVE";
    }
}
