/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps,
 * not on Maven Central): the marker image, by resource id (0 = the default marker).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
