/*
 * Fetches a walking route between two points from the directions service and turns its encoded
 * overview polyline into map polyline options. requestRoute does the HTTP call, the JSON parsing
 * and the decoding on a new thread per request. It then posts either the decoded route or an error
 * text to the callback through a Handler on the main looper, so both callback methods run on the
 * main thread.
 */
package com.cysato.app.models.managers.impl;

import android.os.Handler;
import android.os.Looper;

import com.cysato.app.core.Cons;
import com.cysato.app.interfaces.callbacks.RouteCallback;
import com.cysato.app.models.managers.interfaces.RouteManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the directions service for a walking route on a worker thread and answers on the main
 * thread with the route's overview polyline.
 */
public class RouteManagerImpl implements RouteManager {

    @Override
    public void requestRoute(final LatLng latLngFrom, final LatLng latLngTo, final RouteCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // and %f gives six decimals, so 51.495 is sent as "51.495000".
                    HttpUrl url = HttpUrl.parse(Cons.DIRECTIONS_URL).newBuilder()
                            .addQueryParameter("origin", String.format(Locale.US, "%f,%f", latLngFrom.latitude, latLngFrom.longitude))
                            .addQueryParameter("destination", String.format(Locale.US, "%f,%f", latLngTo.latitude, latLngTo.longitude))
                            .addQueryParameter("mode", "walking")
                            .build();
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    final String status = json.getString("status");
                    // A non-OK status string is handed to error() as the message and nothing is
                    // decoded.
                    if (!"OK".equals(status)) {
                        postError(mainHandler, callback, status);
                        return;
                    }
                    // Only the first route is used; an empty routes array throws and ends in the
                    // catch below.
                    String points = json.getJSONArray("routes").getJSONObject(0)
                            .getJSONObject("overview_polyline").getString("points");
                    final PolylineOptions polylineOptions = decodePolyline(points);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.successResponse(polylineOptions);
                        }
                    });
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than passing null on.
                    postError(mainHandler, callback, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private void postError(Handler mainHandler, final RouteCallback callback, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.error(message);
            }
        });
    }

    /**
     * Decodes the encoded polyline format: per point, zig-zag coded latitude and longitude
     * deltas in 1e-5 degrees, written as 5-bit chunks offset by 63.
     */
    private PolylineOptions decodePolyline(String encoded) {
        PolylineOptions polylineOptions = new PolylineOptions();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one point as two variable-length numbers, the latitude delta first, then
        // the longitude delta.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // b >= 0x20 means another chunk follows; for example chunks 0x21 then 0x01
                    // give 1 | (1 << 5) = 33.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // 33 is odd, so the delta is ~16 = -17; an even 34 would give +17.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Deltas add up from zero, so a running total of 5149500 maps to 51.495; a string cut
            // off inside a number runs past its end and throws StringIndexOutOfBoundsException,
            // which requestRoute reports as an error.
            polylineOptions.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return polylineOptions;
    }
}
