package com.cysato.app.interfaces.callbacks;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

/**
 * Reports the stages of a data load: request started, first result, later updates, or failure.
 */
public interface DataObtainedCallback {
    void dataReceived(final LinkedList<DataSnapshot> snapshot, String mKey, Location mCurrentLocation, int totalCount, DataSnapshot mChildSnapshot);
    void dataUpdated(final LinkedList<DataSnapshot> snapshot, String mKey, Location mCurrentLocation, int totalCount, DataSnapshot mChildSnapshot);
    void requestingData();
    void error();
}
