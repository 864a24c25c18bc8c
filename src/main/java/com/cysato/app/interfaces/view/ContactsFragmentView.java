package com.cysato.app.interfaces.view;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

/**
 * Contacts screen view; unlike the other views, its data calls also carry a child snapshot.
 */
public interface ContactsFragmentView extends ProgressBaseView{
    void dataReceived(final LinkedList<DataSnapshot> snapshot, String mKey, Location mCurrentLocation, int totalCount, DataSnapshot mChildSnapshot);
    void dataUpdated(final LinkedList<DataSnapshot> snapshot, String mKey, Location mCurrentLocation, int totalCount, DataSnapshot mChildSnapshot);

}
