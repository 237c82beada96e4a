/*
 * Builds the directions request URL for two points and parses the service's JSON reply into a
 * Road. The two methods are independent: the caller fetches the URL and passes the response stream
 * to getRoute, which reads it fully before parsing.
 */
package com.velritia.sfa.map.routes;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Asks the directions service for the road between two points. The service answers under the
 * back-office API address (Options: server address) in the OSRM route form: GET
 * route/v1/driving/{lon},{lat};{lon},{lat}?overview=full&geometries=geojson, replying
 * {"routes":[{"geometry":{"coordinates":[[lon,lat],...]}}]}.
 */
public class RoadProvider {

    public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
        // The arguments are swapped into longitude-first order, and Locale.US keeps the decimal
        // point a dot at six decimals, e.g. from (44.4268, 26.1025) the first pair becomes
        // 26.102500,44.426800.
        return Utils.combinePath(SFA.get().getApiAdress(), String.format(Locale.US,
                "route/v1/driving/%.6f,%.6f;%.6f,%.6f?overview=full&geometries=geojson",
                fromLon, fromLat, toLon, toLat));
    }

    /** The first route of the reply; a reply with no route gives a road with no points. */
    public static Road getRoute(InputStream is) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads the whole stream into memory in 4 KB chunks; the stream is not closed here.
        while ((n = is.read(buffer)) != -1)
            bytes.write(buffer, 0, n);

        Road road = new Road();
        JSONArray routes = new JSONObject(bytes.toString("UTF-8")).optJSONArray("routes");
        if (routes != null && routes.length() > 0) {
            // A route without geometry or coordinates throws JSONException instead of giving an
            // empty road.
            JSONArray coordinates = routes.getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates");
            road.mRoute = new double[coordinates.length()][];
            for (int i = 0; i < coordinates.length(); i++) {
                JSONArray point = coordinates.getJSONArray(i);
                road.mRoute[i] = new double[] { point.getDouble(0), point.getDouble(1) };
            }
        }
        return road;
    }
}
