/*
 * Keeps app-wide mutable state in static fields; Core.LOAD fills the persisted ones from storage
 * and Core.SAVE writes them back, while CARS_CACHE lives only in memory.
 */
package com.cysato.app.core;

import com.cysato.app.datatypes.LastParking;
import com.cysato.app.datatypes.ParkingLot;

import java.util.ArrayList;
import java.util.List;

public class Ref {
    public static boolean FIRST_LAUNCH = true;
    public static boolean EMAIL_SUBMITTED = false;
    public static String NAME;
    public static String TOKEN;
    public static List<ParkingLot> LOTS_CACHE = new ArrayList<>();
    public static List<LastParking> CARS_CACHE = new ArrayList<>();

    public static boolean AUTO_PARKING;
}
