/*
 * Serializable coordinate pair stamped with the current time at construction. The two-argument
 * constructor sets address to an empty string, while the other stores whatever address it is
 * given, null included. toString prints only latitude and longitude, for example "Latitude: 1.5
 * Longitude: 2.0".
 */
package com.cysato.app.datatypes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Class represents extended location data type
 */
public class Location implements Serializable {
    public double latitude;
    public double longitude;
    public Calendar acquired_date;
    public String address;

    public Location(double latitude, double longitude) {
        this.latitude  = latitude;
        this.longitude = longitude;
        this.acquired_date = Calendar.getInstance();
        this.address = "";
    }

    public Location(double latitude, double longitude, String address) {
        this.latitude  = latitude;
        this.longitude = longitude;
        this.acquired_date = Calendar.getInstance();
        this.address = address;
    }

    @Override
    public String toString(){
        return "Latitude: "+latitude+" Longitude: "+longitude;
    }
}
