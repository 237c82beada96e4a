package com.velritia.sfa.map;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.map.routes.Road;
import com.velritia.sfa.map.routes.RoadProvider;
import com.velritia.sfa.webapiclient.ApiServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of the daily route and of the customer details screen, driven as those screens drive
 * MapLayout (DailyRoutesActivity and ClientDetailsActivity are not in the build yet): the map is
 * switched on, the day's route points come from DatabaseManager, the device position from the
 * platform LocationManager, and the road from the back-office stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapLayoutTest.AddressBook.class)
public class MapLayoutTest {

    /** The platform geocoder's back end: it knows the addresses put into it, by query text. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        static final Map<String, Address> places = new HashMap<String, Address>();

        static void put(String query, double lat, double lng) {
            Address a = new Address(java.util.Locale.ROOT);
            a.setLatitude(lat);
            a.setLongitude(lng);
            places.put(query, a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address a = places.get(name);
            return a == null ? new ArrayList<Address>() : Collections.singletonList(a);
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        AddressBook.places.clear();
        // the geocoding task runs its background part at once, its progress goes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                r.run();
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private MapLayout inflateMap(int layout) {
        View v = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme)).inflate(layout, null);
        return (MapLayout) v.findViewById(R.id.mapLayout);
    }

    private void addRoutePoint(int id, String customer, String location, String street, String nr, String city, Double lat, Double lng) {
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("insert into Customer (ObjectId, Name) values (?, ?)", new Object[] { "C" + id, customer });
        db.execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName, Street, LocalNumber, City, Latitude, Longitude) values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { "L" + id, "C" + id, location, street, nr, city, lat, lng });
        db.execSQL("insert into RoutePoint (RoutePointId, Date, CustomerLocationId, Priority) values (?, ?, ?, ?)",
                new Object[] { id, System.currentTimeMillis(), "L" + id, id });
    }

    /** Switches "Harta" on and shows the first day of the route, as DailyRoutesActivity.viewMap does. */
    private MapLayout showDayOnMap() {
        MapLayout map = inflateMap(R.layout.daily_routes_activity);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("map_status", true).commit();
        map.setVisibility(View.VISIBLE);
        map.initMap();
        map.setRoutePointList(DatabaseManager.getDailyRoutesDatesCursor(null).get(0).routes);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static List<String> markers(MapLayout map) {
        List<String> t = new ArrayList<String>();
        for (Marker m : map.getMap().getMap().getMarkers())
            t.add(m.getTitle() + " @ " + m.getPosition().latitude + "," + m.getPosition().longitude);
        return t;
    }

    /** Latitude and longitude stored for the customer location, null when none. */
    private static List<Double> stored(String locationId) {
        Cursor c = SFA.get().getDB().rawQuery("select Latitude, Longitude from CustomerLocation where ObjectId = ?", new String[] { locationId });
        try {
            c.moveToFirst();
            return Arrays.asList(c.isNull(0) ? null : c.getDouble(0), c.isNull(1) ? null : c.getDouble(1));
        } finally {
            c.close();
        }
    }

    @Test
    public void routeCustomersBecomeMarkersAndGeocodedPositionIsStored() {
        addRoutePoint(1, "Alimentara Rapsodia", "Magazin Centru", "Lalelelor", "3", "Cluj-Napoca", 46.7693, 23.5899);
        addRoutePoint(2, "Brutaria Dacia", "Depozit", "Str. Fabricii", "12", "Cluj-Napoca", null, null);
        AddressBook.put("12 STR. FABRICII, Cluj-Napoca, Romania", 46.7785, 23.6312);

        MapLayout map = showDayOnMap();

        assertEquals(Arrays.asList(
                "Alimentara Rapsodia - Magazin Centru @ 46.7693,23.5899",
                "Brutaria Dacia - Depozit @ 46.7785,23.6312"), markers(map));
        assertEquals(Arrays.asList(46.7785, 23.6312), stored("L2"));

        // the button on the map switches to satellite and then offers the plain map
        Button b = (Button) map.findViewById(R.id.button_terrain_sat);
        b.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMap().getMap().getMapType());
        assertEquals(activity.getString(R.string.map_map), b.getText().toString());
    }

    @Test
    public void addressIsRetriedWithoutStreetNumberAndUnknownOneGetsNoMarker() {
        addRoutePoint(1, "Mini Market Iris", "Punct de lucru", "B-dul Eroilor", "99", "Cluj-Napoca", null, null);
        addRoutePoint(2, "Chiosc Zorilor", "Chiosc", "Observatorului", "7", "Nicaieri", null, null);
        AddressBook.put("EROILOR, Cluj-Napoca, Romania", 46.7701, 23.5920);

        MapLayout map = showDayOnMap();

        assertEquals(Arrays.asList("Mini Market Iris - Punct de lucru @ 46.7701,23.592"), markers(map));
        assertEquals(Arrays.asList(46.7701, 23.592), stored("L1"));
        assertEquals(Arrays.asList((Double) null, null), stored("L2"));
    }

    @Test
    public void roadToCustomerIsDrawnAsGreenPolyline() throws Exception {
        BackOfficeServer server = new BackOfficeServer(0, new File("stubs/backoffice/data"));
        server.start();
        try {
            SFA.get().saveServerAddress(server.getServerAddress());
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(46.7600);
            here.setLongitude(23.5800);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("map_status", true).commit();

            // ClientDetailsActivity: the map comes up with the screen; when it is ready, the road
            // from the device's position to the customer is fetched and drawn over everything
            final MapLayout map = inflateMap(R.layout.client_details_tabhost);
            final Road[] road = new Road[1];
            map.addParentOnMapReadyCallback(new OnMapReadyCallback() {
                public void onMapReady(GoogleMap googleMap) {
                    Location me = googleMap.getMyLocation();
                    try {
                        ApiServiceClient client = new ApiServiceClient("");
                        byte[] reply = client.get(RoadProvider.getUrl(me.getLatitude(), me.getLongitude(), 46.7785, 23.6312), byte[].class);
                        road[0] = RoadProvider.getRoute(new ByteArrayInputStream(reply));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            map.getMap().getMap().clear();
            new MapOverlay(road[0], map.getMap());

            List<Polyline> lines = map.getMap().getMap().getPolylines();
            assertEquals(1, lines.size());
            assertEquals(Color.GREEN, lines.get(0).getColor());
            assertEquals("[lat/lng: (46.76,23.58), lat/lng: (46.76,23.6312), lat/lng: (46.7785,23.6312)]", lines.get(0).getPoints().toString());
        } finally {
            server.stop();
        }
    }
}
