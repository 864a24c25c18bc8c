/*
 * Vehicle management view that gets the car snapshot list, active car key, last parking location
 * and car mode through dataReceived and dataUpdated, along with the inherited progress dialog
 * control.
 */
package com.cysato.app.interfaces.view;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

public interface ManageVehiclesView extends ProgressBaseView {

     void dataReceived(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode);
    void dataUpdated(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode);
}
