/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (play-services-maps, not on
 * Maven Central).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        // Stored only; shows no buttons.
        zoomControlsEnabled = enabled;
    }
}
