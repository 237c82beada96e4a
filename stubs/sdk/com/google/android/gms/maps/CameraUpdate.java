/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps, not on
 * Maven Central): the bounds and padding a camera move is asked to fit.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
