// Replacement for the directions service: a walking path from origin to destination along the
// street grid (north-south first, then east-west, a point every STEP degrees), answered as an
// encoded polyline in the directions JSON form; without both points the status is not OK.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DirectionsServer implements HttpHandler {
    private static final double STEP = 0.0005;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null) {
            LocalServers.send(exchange, 200, "application/json", "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }
        List<double[]> path = new ArrayList<>();
        path.add(from);
        addLeg(path, from[0], to[0], true, from[1]);
        addLeg(path, from[1], to[1], false, to[0]);
        LocalServers.send(exchange, 200, "application/json",
                "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"" + encode(path).replace("\\", "\\\\") + "\"}}]}");
    }

    /** Points from start to end along latitude (or longitude), the other coordinate fixed. */
    private static void addLeg(List<double[]> path, double start, double end, boolean alongLatitude, double fixed) {
        int steps = (int) Math.ceil(Math.abs(end - start) / STEP);
        for (int i = 1; i <= steps; i++) {
            double value = start + (end - start) * i / steps;
            path.add(alongLatitude ? new double[]{value, fixed} : new double[]{fixed, value});
        }
    }

    /**
     * Only "lat,lng" is accepted here; the Directions API also takes addresses and place IDs.
     */
    private static double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The encoded polyline format: zig-zag deltas in 1e-5 degrees, 5-bit chunks offset by 63. */
    private static String encode(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : path) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
