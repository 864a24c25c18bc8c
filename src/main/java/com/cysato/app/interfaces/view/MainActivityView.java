package com.cysato.app.interfaces.view;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

/**
 * Main activity view; receives loaded and updated snapshots with their total count.
 */
public interface MainActivityView extends ProgressBaseView{
    void dataReceived(final LinkedList<DataSnapshot> snapshot, String mKey, Location mCurrentLocation, int totalCount);
    void dataUpdated(final LinkedList<DataSnapshot> snapshot, String mKey, Location mCurrentLocation, int totalCount);

}
