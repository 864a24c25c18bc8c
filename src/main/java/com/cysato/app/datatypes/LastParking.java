package com.cysato.app.datatypes;

import com.firebase.geofire.GeoLocation;

/**
 * Class represents last parking data
 */
public class LastParking {
    /**
     * Time the parking was recorded, together with the geo point and address.
     */
    public long timestamp;
    public String uid;

    public GeoLocation location;
    public String address;
}
