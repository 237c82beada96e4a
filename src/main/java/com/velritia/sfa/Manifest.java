/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.velritia.sfa;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.velritia.sfa.permission.MAPS_RECEIVE";
    }
}
