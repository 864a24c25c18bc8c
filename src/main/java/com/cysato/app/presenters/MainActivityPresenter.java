/*
 * Connects the main screen to the parking data source and lets it switch the active car. It
 * follows the same attach and detach pattern as the contacts presenter. One callback forwards
 * results while a view is attached, requestData runs before subscribeToUpdates, and the
 * subscription is removed before the view is dropped.
 */
package com.cysato.app.presenters;

import com.cysato.app.CysaToApplication;
import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.view.MainActivityView;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

import javax.inject.Inject;

public class MainActivityPresenter extends BasePresenter<MainActivityView> {

    @Inject
    ParkingManager mParkingManager;
    /**
     * A single instance, so detachView can unregister exactly what attachView subscribed.
     */
    private DataObtainedCallback mDataObtainedCallback;

    public MainActivityPresenter() {
        CysaToApplication.getAppComponent().inject(this);
        mDataObtainedCallback = new DataObtainedCallback() {
            @Override
            public void dataReceived(LinkedList<DataSnapshot> vehicles, String activeCarKey, Location lastPosition, int carMode, DataSnapshot shared) {
                if (getView() != null) {
                    // The shared snapshot is not passed on. Only a full data load hides the
                    // progress dialog; updates leave it as it is.
                    getView().dataReceived(vehicles, activeCarKey, lastPosition, carMode);
                    getView().dismissProgressDialog();
                }
            }

            @Override
            public void dataUpdated(LinkedList<DataSnapshot> vehicles, String activeCarKey, Location lastPosition, int carMode, DataSnapshot shared) {
                if (getView() != null) {
                    getView().dataUpdated(vehicles, activeCarKey, lastPosition, carMode);
                }
            }

            @Override
            public void error() {
            }

            @Override
            public void requestingData() {
                if (getView() != null) {
                    getView().showProgressDialog();
                }
            }
        };
    }

    @Override
    public void attachView(MainActivityView mainActivityView) {
        super.attachView(mainActivityView);
        mParkingManager.requestData(mDataObtainedCallback);
        // Subscribes after the one-off fetch, using the same callback that detachView later
        // unregisters.
        mParkingManager.subscribeToUpdates(mDataObtainedCallback);
    }

    @Override
    public void detachView() {
        mParkingManager.unsubscribeFromUpdates(mDataObtainedCallback);
        super.detachView();
    }

    /**
     * Passes the chosen car's database key to the parking manager unchanged.
     */
    public void changeActiveCarInFirebase(String carKeyInDatabase) {
        mParkingManager.changeActiveCarInFirebase(carKeyInDatabase);
    }
}
