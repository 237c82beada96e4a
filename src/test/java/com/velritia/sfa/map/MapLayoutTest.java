/*
 * Tests the route map on Home and the customer map, with the platform Geocoder shadowed by
 * AddressBook, which answers only queries registered with it by exact text. setUp clears those
 * addresses and seeds the first customer. onTodaysRoute sets a location's address and coordinates
 * and adds it to today's route, and secondCustomer adds another customer with one location. Tests
 * open the map from Home's menu, wait for markers through DocumentsSeed.waitFor, and compare
 * marker titles and positions or the coordinates read back from CustomerLocation. The road test
 * runs a local BackOfficeServer on stub data and simulates a GPS fix as the road's start.
 */
package com.velritia.sfa.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.velritia.sfa.ClientDetailsActivity;
import com.velritia.sfa.DocumentsSeed;
import com.velritia.sfa.HomeTabActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of the daily route (Home's first tab) and of the customer details screen: the route's
 * customers become markers, addresses are geocoded and stored, the road to the customer is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapLayoutTest.AddressBook.class)
public class MapLayoutTest {

    /** The platform geocoder's back end: it knows the addresses put into it, by query text. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * The map is static because Robolectric creates a separate shadow for each Geocoder
         * instance; since it is shared across tests, setUp clears it.
         */
        static final Map<String, Address> places = new HashMap<String, Address>();

        /**
         * Registers one result for the exact query text; a second put with the same text replaces
         * it.
         */
        static void put(String query, double lat, double lng) {
            Address a = new Address(java.util.Locale.ROOT);
            a.setLatitude(lat);
            a.setLongitude(lng);
            places.put(query, a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Unknown text yields an empty list rather than null, as a geocoder that found nothing
            // would return. maxResults is not used, since there is at most one address per query.
            Address a = places.get(name);
            return a == null ? new ArrayList<Address>() : Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() {
        // Cleared before seeding, so addresses registered by a previous test cannot geocode in
        // this one.
        AddressBook.places.clear();
        DocumentsSeed.customerWithItems();
    }

    /** A customer location on today's route. */
    private static void onTodaysRoute(int id, String locationId, String street, String nr, String city, Double lat, Double lng) {
        // Latitude and longitude may be null, which leaves the location to be geocoded when the
        // map opens.
        SFA.get().getDB().execSQL("update CustomerLocation set Street = ?, LocalNumber = ?, City = ?, Latitude = ?, Longitude = ? where ObjectId = ?",
                new Object[] { street, nr, city, lat, lng, locationId });
        // The date is now in epoch seconds, so the point falls on today's route. The id also
        // serves as priority, so the order tests add points in is the route's order.
        SFA.get().getDB().execSQL("insert into RoutePoint (RoutePointId, Date, CustomerLocationId, Priority) values (?, ?, ?, ?)",
                new Object[] { id, System.currentTimeMillis() / 1000, locationId, id });
    }

    private static void secondCustomer() {
        SFA.get().getDB().execSQL("insert into Customer (ObjectId, Name) values ('C2', 'Brutaria Dacia')");
        SFA.get().getDB().execSQL("insert into CustomerLocation (ObjectId, CustomerId, SyntheticName) values ('L2', 'C2', 'Depozit')");
    }

    /** Home opens on the daily route; the user picks "Arata harta" in its menu. */
    private static MapLayout openRouteAndShowMap(HomeTabActivity home) {
        // Idling lets the route list load before the menu click; idleFor then advances the main
        // looper clock one second for delayed work started by showing the map.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.show_map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (MapLayout) home.findViewById(R.id.mapLayout);
    }

    private static List<String> markers(MapLayout map) {
        List<String> t = new ArrayList<String>();
        // Each marker becomes "title @ lat,lng" using Double's string form, so 23.5920 prints as
        // 23.592, as the expectations below show.
        for (Marker m : map.getMap().getMap().getMarkers())
            t.add(m.getTitle() + " @ " + m.getPosition().latitude + "," + m.getPosition().longitude);
        return t;
    }

    /** Latitude and longitude stored for the customer location, null when none. */
    private static List<Double> stored(String locationId) {
        Cursor c = SFA.get().getDB().rawQuery("select Latitude, Longitude from CustomerLocation where ObjectId = ?", new String[] { locationId });
        try {
            c.moveToFirst();
            // isNull is checked first because getDouble on a NULL column gives 0, which a real
            // coordinate could also be.
            return Arrays.asList(c.isNull(0) ? null : c.getDouble(0), c.isNull(1) ? null : c.getDouble(1));
        } finally {
            c.close();
        }
    }

    @Test
    public void routeCustomersBecomeMarkersAndGeocodedPositionIsStored() throws Exception {
        onTodaysRoute(1, "L1", "Lalelelor", "3", "Cluj-Napoca", 46.7693, 23.5899);
        secondCustomer();
        onTodaysRoute(2, "L2", "Str. Fabricii", "12", "Cluj-Napoca", null, null);
        // The registered text is the street number, the upper-cased street, the city and the
        // country, comma-separated, and it must match the app's query exactly for the shadow to
        // answer.
        AddressBook.put("12 STR. FABRICII, Cluj-Napoca, Romania", 46.7785, 23.6312);

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        final MapLayout map = openRouteAndShowMap(home);
        // waitFor polls until both markers exist: L1 is placed from its stored coordinates, and L2
        // only after geocoding.
        DocumentsSeed.waitFor(() -> map.getMap() != null && map.getMap().getMap().getMarkers().size() >= 2);

        List<String> placed = Arrays.asList(
                "Alimentara Rapsodia SRL - Magazin Centru @ 46.7693,23.5899",
                "Brutaria Dacia - Depozit @ 46.7785,23.6312");
        assertEquals(placed, markers(map));
        // The geocoded coordinates for L2 are written back to CustomerLocation.
        assertEquals(Arrays.asList(46.7785, 23.6312), stored("L2"));

        // closing the day takes its customers off the map, opening it places them once again
        ExpandableListView list = (ExpandableListView) home.findViewById(android.R.id.list);
        // The first click on row 0 empties the map with no wait needed; the second click places
        // the markers again later, hence the wait before comparing.
        list.performItemClick(DocumentsSeed.row(list, 0), 0, 0);
        assertEquals(Collections.emptyList(), markers(map));
        list.performItemClick(DocumentsSeed.row(list, 0), 0, 0);
        DocumentsSeed.waitFor(() -> map.getMap().getMap().getMarkers().size() >= 2);
        assertEquals(placed, markers(map));
    }

    @Test
    public void tappingACustomersMarkerSelectsItsRouteRow() throws Exception {
        onTodaysRoute(1, "L1", "Lalelelor", "3", "Cluj-Napoca", 46.7693, 23.5899);
        secondCustomer();
        onTodaysRoute(2, "L2", "Str. Fabricii", "12", "Cluj-Napoca", 46.7785, 23.6312);

        // the map shown from the menu, then Home opened again with the map already on
        for (int opening = 0; opening < 2; opening++) {
            HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
            // On the first pass the map is opened from the menu; on the second, a freshly built
            // Home already shows it, so the choice made on the first pass carries over.
            final MapLayout map = opening == 0 ? openRouteAndShowMap(home) : (MapLayout) home.findViewById(R.id.mapLayout);
            DocumentsSeed.waitFor(() -> map.getMap() != null && map.getMap().getMap().getMarkers().size() >= 2);
            GoogleMap googleMap = map.getMap().getMap();
            // The listener is called directly with marker 1, the second route customer, since
            // there is no real map to tap.
            googleMap.getOnMarkerClickListener().onMarkerClick(googleMap.getMarkers().get(1));

            ExpandableListView list = (ExpandableListView) home.findViewById(android.R.id.list);
            // Marker 1 maps to child 1 of group 0 in the expandable route list, and the list must
            // also take focus.
            assertEquals(ExpandableListView.getPackedPositionForChild(0, 1), list.getSelectedPosition());
            assertTrue(list.isFocused());
        }
    }

    @Test
    public void addressIsRetriedWithoutStreetNumberAndUnknownOneGetsNoMarker() throws Exception {
        secondCustomer();
        onTodaysRoute(1, "L2", "Observatorului", "7", "Nicaieri", null, null);
        onTodaysRoute(2, "L1", "B-dul Eroilor", "99", "Cluj-Napoca", null, null);
        // Only the text without the number is registered, so a marker proves the retry. The
        // registered text also lacks the "B-dul " prefix and has the street upper-cased.
        AddressBook.put("EROILOR, Cluj-Napoca, Romania", 46.7701, 23.5920);

        // the unknown address comes first on the route, so it is done when the second one shows
        final MapLayout map = openRouteAndShowMap(Robolectric.buildActivity(HomeTabActivity.class).setup().get());
        DocumentsSeed.waitFor(() -> map.getMap() != null && !map.getMap().getMap().getMarkers().isEmpty());

        assertEquals(Arrays.asList("Alimentara Rapsodia SRL - Magazin Centru @ 46.7701,23.592"), markers(map));
        assertEquals(Arrays.asList(46.7701, 23.592), stored("L1"));
        // The unmatched location keeps null coordinates: a failed lookup writes nothing.
        assertEquals(Arrays.asList((Double) null, null), stored("L2"));
    }

    @Test
    public void roadToTheCustomerIsDrawnAsGreenPolyline() throws Exception {
        onTodaysRoute(1, "L1", "Str. Fabricii", "12", "Cluj-Napoca", 46.7785, 23.6312);
        PreferenceManager.getDefaultSharedPreferences(SFA.get()).edit().putBoolean("map_status", true).commit();
        // Port 0 lets the server pick a free port, and its address is then saved so the app's road
        // request reaches it.
        BackOfficeServer server = new BackOfficeServer(0, new File("stubs/backoffice/data"));
        server.start();
        try {
            SFA.get().saveServerAddress(server.getServerAddress());
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(46.7600);
            here.setLongitude(23.5800);
            here.setTime(System.currentTimeMillis());
            // This simulated GPS fix, 46.76,23.58, is the first point of the drawn road.
            shadowOf((LocationManager) SFA.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

            // the customer's row of today's route opens the customer screen
            HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListView list = (ExpandableListView) home.findViewById(android.R.id.list);
            // Row 1 is the customer's row, below the day header at row 0.
            list.performItemClick(DocumentsSeed.row(list, 1), 1, 1);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(ClientDetailsActivity.class.getName(), intent.getComponent().getClassName());

            final MapLayout map = (MapLayout) Robolectric.buildActivity(ClientDetailsActivity.class, intent).setup().get()
                    .findViewById(R.id.mapLayout);
            DocumentsSeed.waitFor(() -> !map.getMap().getMap().getPolylines().isEmpty());

            Polyline road = map.getMap().getMap().getPolylines().get(0);
            assertEquals(Color.GREEN, road.getColor());
            // The road has three points: the device fix, a corner at the fix's latitude and the
            // customer's longitude, then the customer's position.
            assertEquals("[lat/lng: (46.76,23.58), lat/lng: (46.76,23.6312), lat/lng: (46.7785,23.6312)]", road.getPoints().toString());
            // the worker thread that fetched the road ends
            DocumentsSeed.waitFor(5, () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(ClientDetailsActivity.class.getName() + "$"))));
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            server.stop();
        }
    }
}
