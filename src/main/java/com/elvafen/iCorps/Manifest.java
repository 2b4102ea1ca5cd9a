package com.elvafen.iCorps;

public final class Manifest {
    /**
     * The value is the app package name followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
		/**
		 * To get permission of GCM Cloud messaging.
		 */
        public static final String C2D_MESSAGE="com.elvafen.iCorps.permission.C2D_MESSAGE";
    }
}
