/*
 * Stand-in for the directions service the app asks for the road to a customer
 * (map.routes.RoadProvider): GET <api>/route/v1/driving/{lon},{lat};{lon},{lat}?overview=full&geometries=geojson,
 * answered in the OSRM route form {"code":"Ok","routes":[{"geometry":{"type":"LineString","coordinates":[[lon,lat],...]}}]}.
 * The road it returns runs from the start along the start's latitude to the destination's longitude,
 * then along that longitude to the destination. Registered by the back-office server on the path
 * prefix "/api/route/".
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DirectionsHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.toLowerCase().indexOf("/route/v1/driving/");
        String[] points = at < 0 ? new String[0] : path.substring(at + "/route/v1/driving/".length()).split(";");
        byte[] body;
        int status;
        // Exactly two points are accepted, where OSRM takes two or more waypoints, and the
        // overview and geometries query parameters are never read, so the answer is always
        // GeoJSON.
        if (points.length != 2) {
            status = 400;
            body = "{\"code\":\"InvalidQuery\",\"routes\":[]}".getBytes(StandardCharsets.UTF_8);
        } else {
            String[] from = points[0].split(",");
            String[] to = points[1].split(",");
            status = 200;
            body = ("{\"code\":\"Ok\",\"routes\":[{\"geometry\":{\"type\":\"LineString\",\"coordinates\":["
                    + "[" + from[0] + "," + from[1] + "],"
                    + "[" + to[0] + "," + from[1] + "],"
                    + "[" + to[0] + "," + to[1] + "]]}}]}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
