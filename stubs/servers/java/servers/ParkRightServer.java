// Replacement for the ParkRight smartlot API: lots and occupancies per site from parkright.json;
// the coordinate forms keep what lies within RADIUS_METRES; an unknown key gets 401 and text.
package servers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ParkRightServer implements HttpHandler {
    static final String API_KEY = "local-parkright-key";
    static final double RADIUS_METRES = 1000;

    private final Map<String, Map<String, List<Map<String, Object>>>> sites;

    ParkRightServer() {
        sites = new Gson().fromJson(new InputStreamReader(ParkRightServer.class.getResourceAsStream("/parkright.json"),
                StandardCharsets.UTF_8), new TypeToken<Map<String, Map<String, List<Map<String, Object>>>>>() {
        }.getType());
    }

    /** Paths: {Occupancies|Lots}/{key}/{site} and {Occupancies|Lots}ByCoordinate/{key}/{site}/{lat}/{lng}/ */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/smartlot/v1/".length()).split("/");
        if (parts.length < 3 || !API_KEY.equals(parts[1])) {
            LocalServers.send(exchange, 401, "text/plain", "Invalid API key");
            return;
        }
        Map<String, List<Map<String, Object>>> site = sites.get(parts[2]);
        boolean byCoordinate = parts[0].endsWith("ByCoordinate");
        String kind = parts[0].replace("ByCoordinate", "");
        if (site == null || !(kind.equals("Lots") || kind.equals("Occupancies")) || (byCoordinate && parts.length < 5)) {
            LocalServers.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> lot : site.get("lots")) {
            if (byCoordinate && distanceMetres(lot, Double.parseDouble(parts[3]), Double.parseDouble(parts[4])) > RADIUS_METRES) {
                continue;
            }
            if (kind.equals("Lots")) {
                result.add(lot);
            } else {
                for (Map<String, Object> occupancy : site.get("occupancies")) {
                    if (occupancy.get("LotCode").equals(lot.get("LotCode"))) result.add(occupancy);
                }
            }
        }
        LocalServers.send(exchange, 200, "application/json", new Gson().toJson(result));
    }

    private static double distanceMetres(Map<String, Object> lot, double lat, double lng) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians((Double) lot.get("Latitude"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians((Double) lot.get("Longitude") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
