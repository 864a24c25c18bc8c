package com.cysato.app.datatypes;

import com.firebase.geofire.GeoLocation;

/**
 * Class represents map saved location data type
 */
public class SavedLocation {
    /**
     * Geo point with its address and the time it was saved.
     */
    public GeoLocation location;
    public String address;
    public long timestamp;
}
