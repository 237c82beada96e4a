/*
 * A RelativeLayout that hosts a Google MapView, showing route clients as markers and the device
 * position as a home marker. Setup runs through initMap, either on inflate when the "map_status"
 * preference is true or by an explicit call, and only when Play Services is available; it builds
 * both overlays and starts location updates. When the map is ready, onMapReady starts
 * GeocodeAndUpdate for any list passed to setRoutePointList. That task finds or reuses each
 * point's coordinates in the background and adds one client item per point on the UI thread,
 * refitting the camera after each one. Location fixes pass through isBetterLocation before they
 * replace the home point.
 */
package com.velritia.sfa.map;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velritia.sfa.R;
import com.velritia.sfa.db.RoutePoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapLayout extends RelativeLayout implements OnMapReadyCallback{
	
	public MapView mapView;
    private Geocoder geocoder;    
    private HomeOverlay hOverlay;
    private ClientsOverlay cOverlay;
    private GeocodeAndUpdate updateMapLocations;
    /**
     * When false, zoomToMapView leaves the camera where it is.
     */
    boolean zoom = true;		
    /**
     * Scaled pins for each completion state, set in initMap and read by getRouteStatusDrawable.
     */
    Drawable dRouteCompleted, dRouteStarted, dRouteNotStarted, dClient;

    private ArrayList<LatLng> geoPointers = new ArrayList<LatLng>();
	
	private Location currentBestLocation;
    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * 30 000 ms; a fix whose time differs from the current best by more than this is judged on
     * time alone in isBetterLocation.
     */
    private static final int SECONDS_30 = 1000 * 30;
    /**
     * Held until onMapReady, which starts geocoding for it; while null, no clients are drawn.
     */
    private List<RoutePoint> routePointList = null;
    
    /**
     * Receives the GoogleMap after this layout's own onMapReady work is done.
     */
    private OnMapReadyCallback parentOnMapReadyCallback = null;
    /**
     * Kept so that a listener set before initMap still reaches the ClientsOverlay created there.
     */
    private AdapterView.OnItemClickListener onClientItemTap;
	
	public MapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        // One Geocoder, created here and used from the background task.
        geocoder = new Geocoder(context);
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Otherwise mapView, both overlays and the location manager stay null until initMap is
		// called.
		if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("map_status", false))
		initMap();		
	}
	
	public void initMap(){
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        // Without Play Services nothing is set up, which is why later methods check cOverlay and
        // mapView for null.
        if (playServicesStatus == ConnectionResult.SUCCESS){
        	initMap(getContext());
        }
	}
	
	private void initMap(Context context){
        mapView = (MapView)findViewById(R.id.map_view);
        MapsInitializer.initialize(context);
        // The MapView is created with no saved state and resumed before the map is requested.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
        // Every client pin is scaled to this one pixel height, keeping each drawable's aspect
        // ratio.
        int actualPinHeight = context.getResources().getDimensionPixelOffset(R.dimen.map_pin_desired_height);
        hOverlay = new HomeOverlay(mapView, R.drawable.pin_home);
        cOverlay =  new ClientsOverlay(mapView, scalePin(ContextCompat.getDrawable(context, R.drawable.pin_client), actualPinHeight));
        cOverlay.setOnClientItemTapListner(onClientItemTap);
        dRouteCompleted = scalePin(ContextCompat.getDrawable(context, R.drawable.pin_client_completed_state), actualPinHeight);
        dRouteStarted = scalePin(ContextCompat.getDrawable(context, R.drawable.pin_client_started_state), actualPinHeight);
        dRouteNotStarted = scalePin(ContextCompat.getDrawable(context, R.drawable.pin_client_notstarted_state), actualPinHeight); 
        
        // Assign my LocatinListner Object to receive location updates and trigger map to add marker		        	
    	
		initLocationManager(context);
        
	}
	
	public MapView getMap(){
		return mapView;
	}
	
	public void setOnClientItemTapListner(AdapterView.OnItemClickListener onClientItemTap){
		this.onClientItemTap = onClientItemTap;
		// Before initMap the listener is only stored; initMap then passes it on.
		if (cOverlay != null) cOverlay.setOnClientItemTapListner(onClientItemTap);
	}
	
    /**
     * Sets the drawable's bounds to the given height and to a width from its intrinsic aspect
     * ratio, and returns the same object. E.g. a 60x90 pin at height 45 gives ratio 0.667 and
     * bounds 0,0,30,45; a drawable with no intrinsic size (-1 by -1) gives ratio 1, so it comes
     * out square.
     */
    public Drawable scalePin(Drawable pin, int height)
    {
        int w = pin.getIntrinsicWidth();
        int h = pin.getIntrinsicHeight();
        float aspectRatio = ((float) w) / ((float) h);
        int dHeight = height;
        int dWidth = (int) (dHeight * aspectRatio);        
        pin.setBounds(0,0,dWidth, dHeight);

        return pin;                      
    }	    	
	
	
	/**
	 * Cancels any earlier task and clears the existing client markers first, so each call shows
	 * only the new list.
	 */
	public void startGeocodingAdressesForRoutes(List<RoutePoint> list) {
		cancelGeocodingAdressesForRoutes();
		updateMapLocations = new GeocodeAndUpdate();
		updateMapLocations.execute(list);
	}
	
	private void stopUpdateMapThread() {
	    // Only a pending or running task is cancelled; cancel(true) may interrupt the background
	    // thread, and onProgressUpdate drops any item published after that.
	    if (updateMapLocations != null && (updateMapLocations.getStatus() == AsyncTask.Status.RUNNING || updateMapLocations.getStatus() == AsyncTask.Status.PENDING)) {
	        updateMapLocations.cancel(true);
	    }		
	}
	
	public void cancelGeocodingAdressesForRoutes() {
	    // Any exception from cancelling or clearing is printed and not passed on to the caller.
	    try {
            stopUpdateMapThread();
            if (cOverlay != null)
            	cOverlay.removeItems();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }		
	}
	
	/**
	 * Takes one list of route points and publishes one ClientsOverlay.Item for each point it can
	 * place; a point it cannot place gets no item.
	 */
	class GeocodeAndUpdate extends AsyncTask<List<RoutePoint>, ClientsOverlay.Item, Void>{
		@Override
		protected Void doInBackground(List<RoutePoint>... params) {
			// Only the first list passed to execute is used.
			List<RoutePoint> list = params[0];

			try {

				for (RoutePoint rp : list) {
					
					Log.i("SFAMAP", "Start geocode for: " + 
									rp.getCustomerName() + " - " + rp.getCustomerName() + " # " + rp.getLatitude() + " # " + rp.getLongitude());

					// second pass retries the lookup without the street number
					for (int i = 0; i < 2; i++) {						
						
						double lat = rp.getLatitude();
						double lng = rp.getLongitude();										
						
						// Integer.MAX_VALUE in both coordinates marks a point that still needs
						// geocoding from its address; Integer.MIN_VALUE in both marks a failed
						// one, which neither branch handles, so it is skipped.
						boolean geocode = ((lat == Integer.MAX_VALUE) && (lng == Integer.MAX_VALUE));

						if (geocode) {
							// get address
							String city = rp.getCity();
							String street = rp.getStreet();
							String streetNr = rp.getLocalNumber();	

							// replaceFirst takes a regular expression, so "(CTR)" is a group that
							// matches the plain text CTR, not CTR in brackets.
							city = city.replaceFirst("(CTR)", "");

							// E.g. number 12, street "b-dul Mare" and city "Arad" give "12 MARE,
							// Arad, Romania" on the first pass and "MARE, Arad, Romania" on the
							// second.
							StringBuilder sb = new StringBuilder();
							
							// The street number is used only on the first pass.
							if (i == 0 && !TextUtils.isEmpty(streetNr))
								sb.append(streetNr.trim());
							
							if (!TextUtils.isEmpty(street)) {
								if (sb.length() > 0)
									sb.append(" ");

								// Upper-casing first lets the B-DUL and CTR removals match
								// whatever case the street was stored in; the city is not
								// upper-cased.
								street = street.toUpperCase();
								street = street.replaceFirst("B-DUL", "");
								street = street.replaceFirst("(CTR)", "");

								sb.append(street.trim());
							}

							if (!TextUtils.isEmpty(city)) {
								if (sb.length() > 0)
									sb.append(", ");
								sb.append(city.trim());
							}

							if (sb.length() > 0)
								sb.append(", ");

							sb.append("Romania");

							try {

								// A null result is logged as zero addresses and the point is then
								// marked failed below.
								List<Address> addresses = geocoder.getFromLocationName(sb.toString(), 1);
								Log.i("SFAMAP", "Found " + Integer.toString(addresses == null ? 0 : addresses.size()) + " address for: " + sb.toString());

								if (addresses != null && addresses.size() > 0) {

									Address geoAddress = addresses.get(0);
									lat = geoAddress.getLatitude();
									lng = geoAddress.getLongitude();
									// The found coordinates are written back to the route point,
									// and the item takes the pin that matches the point's
									// completion state.
									rp.updateLatLong(lat, lng);															
									ClientsOverlay.Item item = getClientItem(lat, lng,							
											getRouteStatusDrawableResId(rp), rp.getId(), rp.getPriority(), rp.getCustomerName() + " - " + rp.getLocationName());									
									publishProgress(item);									

									// A found position ends the retry loop for this point.
									break;
								} else if (addresses != null
										&& (addresses.size() == 0 && i == 0))
									continue;
							} catch (IOException e) {

							}

							// Reached on an IOException, on a null result, or on an empty result
							// in the second pass; an empty first result goes on to the retry
							// instead.
							rp.setLatLong(Integer.MIN_VALUE, Integer.MIN_VALUE);
							
						} else if ((lat != Integer.MIN_VALUE) || (lng != Integer.MIN_VALUE)) {
							
							try {

	                            // A point that already has a position always gets the not-started
	                            // pin and priority 0, whatever its completion state.
	                            ClientsOverlay.Item item = getClientItem(lat, lng,
	                                    R.drawable.pin_client_notstarted_state, rp.getId(), 0, rp.getCustomerName() + " - " + rp.getLocationName());

	                            publishProgress(item);
	                            // a known position needs no second pass
	                            break;
							} catch (Exception ex) {
								Log.i("SFAMAP", ex.getMessage());
							}
						}
					}
				}

			} catch (Exception e) {
				// An exception caught here ends the whole loop, so the remaining points in the
				// list get no item.
				e.printStackTrace();
			}
			return null;
		}
		
        @Override
        protected void onProgressUpdate(ClientsOverlay.Item... item) {
            // Runs on the UI thread, so the overlay list changes there and the camera is refitted
            // after each added client.
            super.onProgressUpdate(item);
            // an item published just before the task was cancelled belongs to the cleared overlay
            if (isCancelled())
                return;
            addClientItem(item[0]);
            zoomToMapView();
        }
	}
	
    /**
     * Builds an item at the given position and appends the point to geoPointers; if anything
     * throws, the exception is printed and null is returned.
     */
    public ClientsOverlay.Item getClientItem(double latitude, double longitude, int markerRes, int routeRowID, int clPriority, String clLabel) {
    
        ClientsOverlay.Item olItem = null;
        try {
        
            LatLng geopoint = new LatLng(latitude, longitude);
            geoPointers.add(geopoint);
            
            olItem = new ClientsOverlay.Item(geopoint, routeRowID, clPriority, clLabel);
    
            olItem.setMarkerResId(markerRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return olItem;
    }	

    /**
     * Does nothing before initMap has created the overlay.
     */
    public void addClientItem(ClientsOverlay.Item item) {
        if (cOverlay != null)
            cOverlay.addItem(item);
    }
    
    
    //MAP VIEW
    public void setZoom(boolean val){
    	zoom = val;
    }
    
    /**
     * Both completed states share one pin; any state not listed returns null.
     */
    private Drawable getRouteStatusDrawable(RoutePoint rp)
    {
        Drawable drw  = null;
        switch(rp.getCompletion())
        {
        case RoutePoint.NOT_STARTED:
        	drw = dRouteNotStarted;
        	break;
        case RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE:
        case RoutePoint.COMPLETED_DELAYED:
        	drw = dRouteCompleted;
        	break;
        case RoutePoint.STARTED:
        	drw = dRouteStarted;
        	break;
        	default : break;
        }
        return drw;
    }

    /**
     * The same mapping as getRouteStatusDrawable, but as resource ids, with the not-started pin as
     * the default.
     */
    private int getRouteStatusDrawableResId(RoutePoint rp) {
        int drwId = R.drawable.pin_client_notstarted_state;
        switch (rp.getCompletion())
        {
        case RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE:
        case RoutePoint.COMPLETED_DELAYED:
            drwId = R.drawable.pin_client_completed_state;
            break;
        case RoutePoint.STARTED:
            drwId = R.drawable.pin_client_started_state;
            break;
            default : break;
        }
        
        return drwId;
    }
    
	public void initLocationManager(Context context){
        // Stops the earlier listener first, so repeated calls leave only the new one registered.
        if (locManager != null && locListener != null)
            locManager.removeUpdates(locListener);
        locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Called when a new location is found.
                setNewHomeLocation(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        // Register the listener with the Location Manager to receive location updates
        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        // GPS and network both report to one listener with no minimum time or distance, so every
        // fix reaches setNewHomeLocation and is filtered there.
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
        
    }	
	
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again the listener that onDetachedFromWindow removed; before initMap there is
        // none, and nothing is registered.
        if (locManager != null && locListener != null) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (locManager != null && locListener != null) {
            locManager.removeUpdates(locListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * A better fix replaces the stored home point. A map marker is added only for the first
     * accepted fix, while currentBestLocation is still null, so later fixes move the home point
     * used for zooming but leave the marker in place.
     */
    public void setNewHomeLocation(Location location) {
        if (isBetterLocation(location)) {
	        LatLng geopoint = new LatLng(location.getLatitude(), location.getLongitude());
	        hOverlay.removeItems();
	        hOverlay.addItem(geopoint);
	        if (currentBestLocation == null) {
	            final MarkerOptions markerOptions = new MarkerOptions()
	               .position(geopoint)
	               .title("Home")
	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_home));
	            // Posted to the main looper because the location callback may not run on the UI
	            // thread, and map markers are added there.
	            Handler mainHandler = new Handler(Looper.getMainLooper());
	            mainHandler.post(new Runnable() {
	                 @Override
	                 public void run() {
	                	 mapView.getMap().addMarker(markerOptions);
	                     mapView.postInvalidate();
	                 }
	            });
	        }
	        // Stored after the null check, so the first-fix test above still sees the previous
	        // value.
	        currentBestLocation = location;
	    }
    }
    
    
    public void zoomToMapView() {
        if (zoom && mapView != null) {
            // getClientsPoints returns a new list, so adding the home point here leaves the
            // overlay unchanged.
            ArrayList<LatLng> items = cOverlay.getClientsPoints();
            items.addAll(hOverlay.getHomePoint());
            try
            {
                try {      
                	  LatLngBounds.Builder builder = new LatLngBounds.Builder();
                      for (LatLng item : items) {
                    	  builder.include(item);
                      }
                      LatLngBounds bounds = builder.build();
                      // Padding of 20 pixels keeps the edge markers off the border; bounds built
                      // from a single point put the camera on that point.
                      mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                } catch (NullPointerException npe) {


                }

            } catch (ArrayIndexOutOfBoundsException ex) { }
        }
    }

	@Override
	public void onMapReady(final GoogleMap map) {
		// Reset so that the next accepted fix counts as the first one and adds the home marker.
		currentBestLocation = null;
        View btn = findViewById(R.id.button_terrain_sat);
        if (btn != null) {
        	btn.setVisibility(View.VISIBLE);
            // Multiplying by white keeps the background's colours and scales its alpha by
            // 0xBB/0xFF, about 73%.
            btn.getBackground().setColorFilter(0xBBFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Button b = (Button) v;
                    
                    // The label always names the type that the next tap switches to.
                    boolean isSatelite = (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
                    if (isSatelite){
                    	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        b.setText(R.string.map_satelite);
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        b.setText(R.string.map_map);
                    }
                }
            });
        }
        // Geocoding starts only after the map is ready, so markers have a map to go on; a list set
        // after this call is not started here.
        if (routePointList != null){
        	startGeocodingAdressesForRoutes(routePointList);
        }
        if (parentOnMapReadyCallback != null){
        	parentOnMapReadyCallback.onMapReady(map);
        }
    }
	
	public void setRoutePointList(List<RoutePoint> routePointList) {
		this.routePointList = routePointList;
	}

	public void addParentOnMapReadyCallback(
			OnMapReadyCallback parentOnMapReadyCallback) {
		this.parentOnMapReadyCallback = parentOnMapReadyCallback;
		
	}    
    
    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      */
    protected synchronized boolean isBetterLocation(Location location) {
        boolean isBetter = false;
    	if (currentBestLocation == null) {
            // A new location is always better than no location
        	isBetter = true;
        } else {
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > SECONDS_30;
	        boolean isSignificantlyOlder = timeDelta < -SECONDS_30;
	        boolean isNewer = timeDelta > 0;
	
	        // If it's been more than thirty seconds since the current location, use the new location
	        // because the user has likely moved
	        if (isSignificantlyNewer) {
	        	isBetter = true;
	        	
	        } else if (isSignificantlyOlder) {
	        	isBetter = false;
	        	
	        } else {
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		
		        // Determine location quality using a combination of timeliness and accuracy
		        if (isMoreAccurate) {
		        	isBetter = true;
		        } else if (isNewer && !isLessAccurate) {
		        	isBetter = true;
		        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		        	isBetter = true;
		        }
        	}
        }
        
        return isBetter;
    }
    
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a single null does not.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }	    	

	    
    
}
