package com.cysato.app.interfaces.view;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

/**
 * Contacts screen view; unlike the other views, its data calls also carry the share node.
 */
public interface ContactsFragmentView extends ProgressBaseView{
    void dataReceived(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares);
    void dataUpdated(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares);

}
