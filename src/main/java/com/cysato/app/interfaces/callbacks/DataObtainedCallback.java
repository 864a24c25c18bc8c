/*
 * Receives loaded car data: dataReceived and dataUpdated both carry the car snapshot list, active
 * car key, last parking location, car mode and share node, while requestingData and error carry
 * nothing.
 */
package com.cysato.app.interfaces.callbacks;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

public interface DataObtainedCallback {
    void dataReceived(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares);
    void dataUpdated(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares);
    void requestingData();
    void error();
}
