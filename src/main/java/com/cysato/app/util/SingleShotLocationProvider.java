/*
 * Wraps the framework LocationManager for one-off and repeating fixes. Both request methods pick
 * their provider through enabledProvider, so GPS is preferred over network, and both deliver on
 * the main looper. Location permission must be granted first, as the framework calls throw
 * SecurityException without it.
 */
package com.cysato.app.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.cysato.app.datatypes.Location;

/**
 * Asks the framework location service for one fix, or for continuous updates, from the GPS
 * provider or else the network provider.
 */
public class SingleShotLocationProvider {

    /**
     * onGPSNotEnabled fires only when the GPS and network providers are both off.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(Location location);

        void onGPSNotEnabled();
    }

    /**
     * The GPS provider when it is on, else the network provider when that is on, else null.
     */
    private static String enabledProvider(LocationManager locationManager) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    public static void REQUEST_UPDATE(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = enabledProvider(locationManager);
        if (provider == null) {
            callback.onGPSNotEnabled();
            return;
        }
        // One fix and then the framework drops the listener; the fix's latitude and longitude are
        // copied into the app's own Location type.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                callback.onNewLocationAvailable(new Location(location.getLatitude(), location.getLongitude()));
            }
        }, Looper.getMainLooper());
    }

    public static void REQUEST_UPDATES(Context context, LocationListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = enabledProvider(locationManager);
        if (provider != null) {
            // At most one update per 1000 ms with no minimum distance; when both providers are off
            // nothing is registered and the listener is not told.
            locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
        }
    }

    public static void REMOVE_UPDATES(Context context, LocationListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Needs the same listener instance that was passed to REQUEST_UPDATES to stop its updates.
        locationManager.removeUpdates(listener);
    }
}
