/*
 * Turns a Road's route array into map points, moves the camera toward the first point, and draws
 * the points as a green geodesic polyline on the MapView. The constructor fills mPoints before it
 * calls drawPath, which reads that list.
 */
package com.velritia.sfa;

import android.graphics.Color;

import com.velritia.sfa.map.routes.Road;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

class MapOverlay {
    Road mRoad;
    /**
     * Stays null when the route is empty, because the constructor only creates it when mRoute has
     * entries.
     */
    ArrayList<LatLng>  mPoints;


    public MapOverlay(Road road, MapView map)
    {
        mRoad = road;

        // An empty route skips building points, moving the camera and drawing, so mPoints is left
        // null.
        if (road.mRoute.length > 0)
        {
            mPoints = new ArrayList<LatLng>();

            for(int i = 0; i < road.mRoute.length; i++)
            {
                // Each mRoute entry is read as [longitude, latitude], so index 1 goes first. The
                // coordinates keep their fraction, so a point at 12.7 stays at 12.7.
                mPoints.add(new LatLng(road.mRoute[i][1], road.mRoute[i][0]));
            }
            // builds the latlng bounds for animating the camera
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(mPoints.get(0).latitude, mPoints.get(0).longitude));
            LatLngBounds bounds = builder.build();
            // The 20 is padding in pixels around the bounds.
            map.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
            drawPath(map);
        }
    }

    public void drawPath(MapView map) {
        try{

            // The line is 5 pixels wide, and geodesic makes each segment follow the Earth's curve.
            PolylineOptions rectOptions = new PolylineOptions().width(5).color(Color.GREEN).geodesic(true);

            // Points are added in route order, so the line joins them in sequence.
            for (int z = 0; z<mPoints.size();z++) {
                LatLng point = mPoints.get(z);
                rectOptions.add(point);
           }
           map.getMap().addPolyline(rectOptions);
        }
        catch(java.lang.NullPointerException e){


        }
    }

}
