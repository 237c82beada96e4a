/*
 * Keeps home positions in a plain list and draws nothing itself; MapLayout clears and refills it
 * with each accepted fix, so in that use it holds one point.
 */
package com.velritia.sfa.map;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeOverlay {

    private List<LatLng> items = new ArrayList<LatLng>();

    private int marker;
    private MapView mapView = null;


    public HomeOverlay(MapView mapView, int defaultMarker) {
        super();
        marker = defaultMarker;
        this.mapView = mapView;
    }

    /**
     * Returns a new list each call, so callers such as zoomToMapView can append to it without
     * changing the stored points.
     */
    public ArrayList<LatLng> getHomePoint() {
        ArrayList<LatLng> mGeoPoints = new ArrayList<LatLng>();
        for (int i = 0; i < items.size(); i++) {
        	mGeoPoints.add(items.get(i));
		}
    	
        return mGeoPoints;
    } 
    
	public void addItem(LatLng item) {
        items.add(item);
    }

	/**
	 * Clears only the stored points, through the iterator.
	 */
	public void removeItems() {
	    for (Iterator<LatLng> it = items.iterator(); it.hasNext();) {
	        it.next();
	        //TODO REMOVE MARKER FROM MAP
            it.remove();   // DO NOT USE items.remove() - this will throw ConcurrentModificationException!
	    } 
	}	

}
