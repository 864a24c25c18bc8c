/*
 * Plain holder for a parking lot's attributes and its Location. Only free and occupied have
 * defaults: they start at -1, so a count that was never set reads -1 rather than 0.
 */
package com.cysato.app.datatypes;

/**
 * Class represents parking lot data type
 */
public class ParkingLot {
    public int lotCode;
    public String zone;
    public String subZone;
    public String locationCode;
    public String street;
    public String ward;
    public String city;
    public boolean hasSensor;
    public Location location;
    public String operatingHourCode;
    public int bayCount;
    public String bayType;
    public String maxStayPeriod;
    public String tariffCode;
    public String paymentProviderCode;

    public int free = -1;
    public int occupied = -1;
}
