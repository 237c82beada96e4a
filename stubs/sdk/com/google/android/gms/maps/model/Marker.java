/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps, not on
 * Maven Central): a marker placed on the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> map;

    /** map: the markers of the map it is placed on. */
    public Marker(LatLng position, String title, List<Marker> map) {
        this.position = position;
        this.title = title;
        this.map = map;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
