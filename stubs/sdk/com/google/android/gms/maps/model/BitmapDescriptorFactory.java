/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory
 * (play-services-maps, not on Maven Central).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
