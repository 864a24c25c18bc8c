/*
 * Connects the vehicle management screen to the parking manager in the same way as the main
 * screen. A single callback made in the constructor passes the first load, updates, errors and
 * loading state to the view, and skips all of them when no view is attached. Attaching requests
 * data and then subscribes with that callback; detaching unsubscribes it first. Adding, deleting
 * and renaming go straight to the manager and return nothing, so any change the view sees must
 * come back through the subscribed callback.
 */
package com.cysato.app.presenters;

import android.util.Log;

import com.cysato.app.CysaToApplication;
import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.view.ManageVehiclesView;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

import javax.inject.Inject;

public class ManageVehiclesPresenter extends BasePresenter<ManageVehiclesView> {
    private static final String TAG = "ManageVehiclesPresenter";
    @Inject
    ParkingManager mParkingManager;
    private DataObtainedCallback mDataObtainedCallback;

    public ManageVehiclesPresenter() {
        CysaToApplication.getAppComponent().inject(this);
        mDataObtainedCallback = new DataObtainedCallback() {
            @Override
            public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
                Log.d(TAG, "dataReceived");
                if (getView() != null) {
                    // Here the dialog closes before the data is handed over, which is the reverse
                    // of the main screen's order.
                    getView().dismissProgressDialog();
                    getView().dataReceived(userCarList, userActiveCarKey, lastParkingLocation, carMode);
                }
            }

            @Override
            public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
                if (getView() != null) {
                    getView().dataUpdated(userCarList, userActiveCarKey, lastParkingLocation, carMode);
                }
            }

            @Override
            public void error() {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                }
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
    public void attachView(ManageVehiclesView view) {
        super.attachView(view);
        // The one-off request comes before the subscription, so the first load and later changes
        // reach the view through separate callback methods.
        mParkingManager.requestData(mDataObtainedCallback);

        mParkingManager.subscribeToUpdates(mDataObtainedCallback);
    }

    @Override
    public void detachView() {
        // Must run before the parent releases the view, so the manager stops calling back on an
        // instance meant to be dropped.
        mParkingManager.unsubscribeFromUpdates(mDataObtainedCallback);
        super.detachView();
    }

    public void addCarToFirebase(String newVehicleName) {
        mParkingManager.addCar(newVehicleName);
    }

    public void deleteCar(String vehicleKey) {
        mParkingManager.deleteCar(vehicleKey);
    }


    public void renameCarInFirebase(String vehicleKey, String newVehicleName) {
        mParkingManager.renameCar(vehicleKey, newVehicleName);
    }
}
