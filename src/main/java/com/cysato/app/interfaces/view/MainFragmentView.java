/*
 * Main screen view contract: enables or disables the save and load buttons, sets the find-parking
 * button's visibility from an int, receives car data as the other views do, and shows a parking
 * dialog or a titled error.
 */
package com.cysato.app.interfaces.view;

import com.cysato.app.datatypes.Location;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

public interface MainFragmentView extends ProgressBaseView {
    void setSaveButtonDisabled(boolean isDisabled);
    void setLoadButtonDisabled(boolean isDisabled);
    void setFindParkingButtonVisibility(int visible);
    void dataReceived(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode);
    void dataUpdated(final LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode);
    void showParkingDialog();
    void showError(String title, String message);

}
