/*
 * Gets one location fix through SingleShotLocationProvider and, for the London check,
 * reverse-geocodes it and compares the first address's locality with London. The Context arrives
 * by field injection from the application component inside the constructor, so that component must
 * exist before an instance is created. checkIfUserInLondon builds on requestUpdateLocation and
 * turns both the fix path and the GPS-off path into a yes or no answer.
 */
package com.cysato.app.models.managers.impl;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.cysato.app.CysaToApplication;
import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.callbacks.IsUserInLondonCallback;
import com.cysato.app.models.managers.interfaces.LocationManager;
import com.cysato.app.util.SingleShotLocationProvider;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class LocationManagerImpl implements LocationManager {
    @Inject
    Context mContext;

    private Location mCurrentLocation;

    public LocationManagerImpl() {
        // Fills mContext; the geocoder and the location provider both depend on it, so it must be
        // set before either method is called.
        CysaToApplication.getAppComponent().inject(this);
    }

    /**
     * Requests a single location update.
     *
     * @param callback receives the location in onNewLocationAvailable(Location location),
     *                 or onGPSNotEnabled() when GPS is off
     */
    @Override
    public void requestUpdateLocation(SingleShotLocationProvider.LocationCallback callback) {
        SingleShotLocationProvider.REQUEST_UPDATE(mContext,callback);

    }

    @Override
    public void checkIfUserInLondon(IsUserInLondonCallback callback) {
        // The callback receives exactly one answer once a fix arrives, or when GPS is off.
        this.requestUpdateLocation(new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(Location location) {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

                try {
                    // Asks for at most one address; a failure in the geocoding backend arrives as
                    // an IOException, which the catch below handles.
                    List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);

                    // When no address comes back, or when geocoding throws IOException, the
                    // user is treated as not being in London.
                    if (addresses != null && !addresses.isEmpty()) {
                        Address returnedAddress = addresses.get(0);
                        // Writes a readable address back into the passed Location as a side
                        // effect, in the form first address line, comma, country name.
                        location.address = returnedAddress.getAddressLine(0) + ", " + returnedAddress.getCountryName();
                        Logger.d(returnedAddress.getCountryName());
                        // This is an exact case-insensitive match. A locality of "London" or
                        // "LONDON" gives true, but "City of London" gives false, and a null
                        // locality also gives false.
                        if (returnedAddress.getLocality() != null && returnedAddress.getLocality().equalsIgnoreCase("london")) {
                            callback.userLocationDetected(true);
                        } else {
                            callback.userLocationDetected(false);
                        }
                    } else {
                        callback.userLocationDetected(false);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    callback.userLocationDetected(false);
                }
            }

            @Override
            public void onGPSNotEnabled() {
                callback.userLocationDetected(false);
            }
        });

    }
}
