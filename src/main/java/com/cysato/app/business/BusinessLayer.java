/*
 * Fetches parking data from a parking REST API and makes sign-in calls. getParkingLots and
 * getNearParkingLots each gather occupancy figures for two council sites, then fetch the lots of
 * both sites. processLotResponse joins lots to occupancies by lot code and keeps only lots of
 * accepted bay types that have free spaces. auth and restoreAuth post a Gson-serialised request
 * and parse the reply into AuthResponse. Every call uses OkHttp's blocking execute(), so these
 * methods wait for the network on the calling thread.
 */
package com.cysato.app.business;

import com.cysato.app.core.Cons;
import com.cysato.app.datatypes.AuthResponse;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.OAuth;
import com.cysato.app.datatypes.Occupancy;
import com.cysato.app.datatypes.ParkingLot;
import com.cysato.app.datatypes.RestoreRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLayer {
    /**
     * Returns all parking lots of the Westminster and Camden sites.
     */
    public List<ParkingLot> getParkingLots() throws IOException, JSONException {
        List<Occupancy> parkingOccupancies = new ArrayList<>();
        List<ParkingLot> parkingLots = new ArrayList<>();

        // One client serves the four requests below, which run one after another.
        OkHttpClient client = new OkHttpClient();

        // Westminster City Council occupancies.
        Request occRequest = new Request.Builder()
                .url(String.format(Cons.PARKRIGHT_BASE_URL + "Occupancies/%s/%s",
                        Cons.PARKRIGHT_API_KEY, Cons.WESTMINSTER_CITY_COUNCIL_SITECODE))
                .build();
        Response occResponse = client.newCall(occRequest).execute();
        // Occupancies for both sites must be collected before any lot is processed, because
        // processLotResponse keeps a lot only if it finds that lot's occupancy in this combined
        // list.
        parkingOccupancies = processOccupancyResponse(occResponse.body().string());

        // Camden Council Occupancies.
        occRequest = new Request.Builder()
                .url(String.format(Cons.PARKRIGHT_BASE_URL + "Occupancies/%s/%s",
                        Cons.PARKRIGHT_API_KEY, Cons.CAMDEN_TRIAL_SITECODE))
                .build();
        occResponse = client.newCall(occRequest).execute();
        // Camden figures are appended, so the list passed to both lot calls covers both sites.
        parkingOccupancies.addAll(processOccupancyResponse(occResponse.body().string()));

        // Westminster City Council Lots.
        Request lotRequest = new Request.Builder()
                .url(String.format(Cons.PARKRIGHT_BASE_URL + "Lots/%s/%s",
                        Cons.PARKRIGHT_API_KEY, Cons.WESTMINSTER_CITY_COUNCIL_SITECODE))
                .build();
        Response lotResponse = client.newCall(lotRequest).execute();
        // A body that is not a JSON array, or a missing field, makes processLotResponse throw
        // JSONException, and the method then ends without a partial result.
        parkingLots.addAll(processLotResponse(lotResponse.body().string(), parkingOccupancies));

        // Camden Council Lots.
        lotRequest = new Request.Builder()
                .url(String.format(Cons.PARKRIGHT_BASE_URL + "Lots/%s/%s",
                        Cons.PARKRIGHT_API_KEY, Cons.CAMDEN_TRIAL_SITECODE))
                .build();
        lotResponse = client.newCall(lotRequest).execute();
        parkingLots.addAll(processLotResponse(lotResponse.body().string(), parkingOccupancies));

        return parkingLots;
    }

    /**
     * Returns the parking lots near the specified coordinates.
     */
    public List<ParkingLot> getNearParkingLots(Location coordinates) throws IOException, JSONException {
        List<ParkingLot> nearParkingLots = new ArrayList<>();
        List<Occupancy> nearOccupancies = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();

        // Get near occupancies.
        Request coordinateRequest = new Request.Builder()
                .url(String.format(Locale.CANADA,
                        Cons.PARKRIGHT_BASE_URL + "OccupanciesByCoordinate/%s/%s/%.10f/%.10f/",
                        Cons.PARKRIGHT_API_KEY, Cons.WESTMINSTER_CITY_COUNCIL_SITECODE,
                        coordinates.latitude, coordinates.longitude))
                .build();
        Response coordinateResponse = client.newCall(coordinateRequest).execute();
        // Same order as getParkingLots: occupancies from both sites first, then the lots that are
        // matched against them.
        nearOccupancies = processOccupancyResponse(coordinateResponse.body().string());

        coordinateRequest = new Request.Builder()
                .url(String.format(Locale.CANADA,
                        Cons.PARKRIGHT_BASE_URL + "OccupanciesByCoordinate/%s/%s/%.10f/%.10f/",
                        Cons.PARKRIGHT_API_KEY, Cons.CAMDEN_TRIAL_SITECODE,
                        coordinates.latitude, coordinates.longitude))
                .build();

        coordinateResponse = client.newCall(coordinateRequest).execute();
        nearOccupancies.addAll(processOccupancyResponse(coordinateResponse.body().string()));

        // Get near Lots.
        coordinateRequest = new Request.Builder()
                .url(String.format(Locale.CANADA,
                        Cons.PARKRIGHT_BASE_URL + "LotsByCoordinate/%s/%s/%.10f/%.10f/",
                        Cons.PARKRIGHT_API_KEY, Cons.WESTMINSTER_CITY_COUNCIL_SITECODE,
                        coordinates.latitude, coordinates.longitude))
                .build();
        coordinateResponse = client.newCall(coordinateRequest).execute();
        nearParkingLots.addAll(processLotResponse(coordinateResponse.body().string(),
                nearOccupancies));

        coordinateRequest = new Request.Builder()
                .url(String.format(Locale.CANADA,
                        Cons.PARKRIGHT_BASE_URL + "LotsByCoordinate/%s/%s/%.10f/%.10f/",
                        Cons.PARKRIGHT_API_KEY, Cons.CAMDEN_TRIAL_SITECODE,
                        coordinates.latitude, coordinates.longitude))
                .build();

        coordinateResponse = client.newCall(coordinateRequest).execute();
        nearParkingLots.addAll(processLotResponse(coordinateResponse.body().string(),
                nearOccupancies));

        return nearParkingLots;
    }

    /**
     * Turns a JSON array of occupancy objects into Occupancy records, reading LotCode, Free and
     * Occupied as ints. An empty array gives an empty list, and a missing or non-numeric field
     * throws JSONException.
     */
    private List<Occupancy> processOccupancyResponse(String jsonRes) throws JSONException {
        List<Occupancy> occupancies = new ArrayList<>();

        JSONArray responseArray = new JSONArray(jsonRes);

        for(int i = 0; i < responseArray.length(); i++) {
            JSONObject occ = responseArray.getJSONObject(i);

            Occupancy occupancy = new Occupancy();
            occupancy.lotCode = occ.getInt("LotCode");
            occupancy.free = occ.getInt("Free");
            occupancy.occupied = occ.getInt("Occupied");

            occupancies.add(occupancy);
        }

        return occupancies;
    }

    /**
     * Builds ParkingLot records from a JSON array of lots, filling fields only for lots that pass
     * both checks below. The output keeps the response order.
     */
    private List<ParkingLot> processLotResponse(String jsonRes, List<Occupancy> occupancies) throws JSONException {
        List<ParkingLot> parkingLots = new ArrayList<>();

        JSONArray responseArray = new JSONArray(jsonRes);
        for(int i = 0; i < responseArray.length(); i++) {
            JSONObject lot = responseArray.getJSONObject(i);

            // Skip bay types that are not in the accepted list.
            List<String> acceptedBayTypes = Arrays.asList(Cons.ACCEPTED_BAYTYPES);

            // Lots whose BayType is not in Cons.ACCEPTED_BAYTYPES are dropped before any other
            // field is read, so their other fields may be missing without error.
            if(!acceptedBayTypes.contains(lot.getString("BayType"))) {
                continue;
            }

            ParkingLot parkingLot = new ParkingLot();

            parkingLot.lotCode = lot.getInt("LotCode");

            // Only lots with a matching occupancy that has free spaces are kept.
            Occupancy matchingOccupancy = null;
            // The first occupancy with this lot code and free > 0 wins. For lot 12 with
            // occupancies (12, free 0) and (12, free 3), the first is passed over and free 3 is
            // copied.
            for(Occupancy occ : occupancies) {
                if(occ.lotCode == parkingLot.lotCode) {
                    if(occ.free > 0) {
                        parkingLot.free = occ.free;
                        parkingLot.occupied = occ.occupied;
                        matchingOccupancy = occ;
                        break;
                    }
                }
            }

            // A lot with no occupancy entry, or only entries with zero free spaces, is left out of
            // the result.
            if(matchingOccupancy == null) {
                continue;
            }

            parkingLot.locationCode = lot.getString("LocationCode");
            parkingLot.maxStayPeriod = lot.getString("MaxStayPeriod");
            parkingLot.bayType = lot.getString("BayType");
            parkingLot.street = lot.getString("Street");
            parkingLot.zone = lot.getString("Zone");
            parkingLot.subZone = lot.getString("SubZone");
            parkingLot.ward = lot.getString("Ward");
            parkingLot.city = lot.getString("City");
            parkingLot.operatingHourCode = lot.getString("OperatingHourCode");
            parkingLot.tariffCode = lot.getString("TariffCode");
            parkingLot.paymentProviderCode = lot.getString("PaymentProviderCode");
            parkingLot.bayCount = lot.getInt("BayCount");
            // Latitude and longitude are read as doubles; each getter here throws JSONException if
            // its key is missing.
            parkingLot.location = new Location(lot.getDouble("Latitude"), lot.getDouble("Longitude"));
            parkingLot.hasSensor = lot.getBoolean("HasSensor");

            parkingLots.add(parkingLot);
        }

        return parkingLots;
    }

    /**
     * Posts authData as JSON to Cons.AUTH_URL and parses the reply body into AuthResponse. It
     * returns null on a non-2xx status or an IOException, so callers must check for null. A body
     * that Gson cannot parse is not caught here.
     */
    public AuthResponse auth(OAuth authData) {

        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        String json = gson.toJson(authData);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(Cons.AUTH_URL)
                .post(body)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
        try {
            Response response = client.newCall(request).execute();
            if(!response.isSuccessful()) {
                // Closing releases the connection held by the unread response body.
                response.close();
                return null;
            }
            return gson.fromJson(response.body().string(), AuthResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as auth but posts restoreRequest to Cons.RESTORE_AUTH_URL; null again means a
     * failed status or a network error.
     */
    public AuthResponse restoreAuth(RestoreRequest restoreRequest) {

        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        String json = gson.toJson(restoreRequest);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(Cons.RESTORE_AUTH_URL)
                .post(body)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
        try {
            Response response = client.newCall(request).execute();
            if(!response.isSuccessful()) {
                response.close();
                return null;
            }
            return gson.fromJson(response.body().string(), AuthResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
