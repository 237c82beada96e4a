/*
 * Turns a Road's route array into LatLng points, moves the camera to the first point and draws the
 * whole route as one green geodesic polyline of width 5. All of this happens in the constructor,
 * and only when the route has at least one entry; with an empty route mPoints stays null and
 * nothing is drawn.
 */
package com.velritia.sfa.map;

import android.graphics.Color;

import com.velritia.sfa.map.routes.Road;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapOverlay{
    Road mRoad;
    ArrayList<LatLng> mPoints;
	
	public MapOverlay(Road road, MapView mv) {
		mRoad = road;
		
		if (road.mRoute.length > 0) {		
			mPoints = new ArrayList<LatLng>();
	        for (int i = 0; i < road.mRoute.length; i++) {
	        	// Each route entry is taken as longitude at index 0 and latitude at index 1.
	        	mPoints.add(new LatLng(road.mRoute[i][1], road.mRoute[i][0]));
	        }
	        
	        LatLngBounds.Builder b = new LatLngBounds.Builder();	
	        // The bounds hold only the first point, so the camera centres on the start of the
	        // route rather than fitting the whole of it.
	        b.include(new LatLng(mPoints.get(0).latitude, mPoints.get(0).longitude));
            LatLngBounds bounds = b.build();
            mv.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
            drawPath(mv);
		}

	}	



	public void drawPath(MapView mv) {
	    
	    try
	    {
	    	PolylineOptions rectOptions = new PolylineOptions()
            .width(5)
            .color(Color.GREEN)
            .geodesic(true);
	    	
		    // Points are added in route order, so the line joins consecutive entries.
		    for (int z = 0; z < mPoints.size(); z++) {
		    	LatLng point = mPoints.get(z);
		    	rectOptions.add(point);
		    }
		
		    mv.getMap().addPolyline(rectOptions);
		

	    }
	    catch(NullPointerException ex) { }
	    
	}

    
}
