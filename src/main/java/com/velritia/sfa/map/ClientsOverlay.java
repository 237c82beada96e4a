package com.velritia.sfa.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds client items and puts one map marker per item as it is added; removing items takes their
 * markers off the map.
 */
public class ClientsOverlay {

    private List<Item> items = new ArrayList<Item>();

    private Drawable marker = null;
    private MapView mapView = null;

    private AdapterView.OnItemClickListener onItemTapListner;

    public ClientsOverlay(MapView mapView, Drawable defaultMarker) {
        super();
        marker = defaultMarker;
        this.mapView = mapView;
        // a tapped marker is handed to the tap listener as its item's index and route row id
        mapView.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker tapped) {
                for (int i = 0; i < items.size(); i++) {
                    Item item = items.get(i);
                    if (item.mapMarker == tapped && onItemTapListner != null) {
                        onItemTapListner.onItemClick(null, null, i, item.routeRowId);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnClientItemTapListner(AdapterView.OnItemClickListener onClick){
        onItemTapListner = onClick;
    }
    
    
    /**
     * Returns a fresh list, so callers such as zoomToMapView may append to it without changing the
     * overlay's items.
     */
    public ArrayList<LatLng> getClientsPoints() {
        ArrayList<LatLng> mGeoPoints = new ArrayList<LatLng>();
        for (int i = 0; i < items.size(); i++) {
        	mGeoPoints.add(items.get(i).point);
		}
    	
        return mGeoPoints;
    }    
    
	public void addItem(Item item) {
        items.add(item);
        populate(item);
    }
	
	public void removeItems() {
	    for (Iterator<Item> it = items.iterator(); it.hasNext();) {
	        Item item = it.next();
	        if (item.mapMarker != null)
	            item.mapMarker.remove();
            it.remove();   // DO NOT USE items.remove() - this will throw ConcurrentModificationException!
	    } 
	}	
	
    /**
     * Builds the marker options here, but adds the marker on the main looper, because addItem is
     * reached from AsyncTask progress updates and map calls must run on the UI thread.
     */
    private void populate(final Item item) {
        item.markerOption = new MarkerOptions()
        .position(item.point)
        .title(item.label)
        .icon(BitmapDescriptorFactory.defaultMarker());
        
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
             @Override
             public void run() {
            	 // The marker uses the default icon; the item's markerResId and the overlay's
            	 // drawable are not applied.
            	 // an item removed before this ran gets no marker
            	 if (!items.contains(item))
            	     return;
            	 item.mapMarker = mapView.getMap().addMarker(item.markerOption);
            	
                 mapView.postInvalidate();
                 Log.i("SFAMAP", "Add ClientOverlay");
             }
        });
    }	
	
    /**
     * One client pin: position, route row id, priority and label; markerOption is filled by
     * populate when the item is added.
     */
    public static class Item {

    	public LatLng point;
        private Drawable marker;
        public int routeRowId;
        public int priority;
        public String label;
        public MarkerOptions markerOption;
        /** The marker on the map, once populate has placed it. */
        public Marker mapMarker;
        public int markerResId;
        public Item (LatLng point, int routeRow, int priority, String label) {
            this.point = point;
            this.routeRowId = routeRow;
            this.priority = priority;
            this.label = label;
        }
        public void setMarkerResId(int markerRes){   
            markerResId = markerRes;
        };
    }

	

}
