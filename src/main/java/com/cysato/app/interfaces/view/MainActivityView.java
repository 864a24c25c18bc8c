package com.cysato.app.interfaces.view;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

/**
 * Main activity view; receives the loaded and updated car list with the car mode.
 */
public interface MainActivityView extends ProgressBaseView{
    void dataReceived(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode);
    void dataUpdated(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode);

}
