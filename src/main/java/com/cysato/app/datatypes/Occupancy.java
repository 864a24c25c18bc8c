/*
 * Counts start at -1 until assigned; toString joins the three values with spaces, giving "-1 -1
 * -1" by default.
 */
package com.cysato.app.datatypes;

/**
 * Class represents occupancy data type
 */
public class Occupancy {
    public int lotCode = -1;
    public int free = -1;
    public int occupied = -1;

    @Override
    public String toString(){
        return lotCode+" "+free+" "+occupied;
    }
}
