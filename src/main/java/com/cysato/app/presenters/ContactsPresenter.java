/*
 * Connects the contacts screen to the parking data source. One callback, built in the constructor,
 * forwards data, updates and progress dialog changes to the view, but only while a view is
 * attached. attachView fetches the data once and then subscribes with that callback. detachView
 * removes the subscription before dropping the view, and shareCar passes a contact straight to the
 * parking manager.
 */
package com.cysato.app.presenters;

import com.cysato.app.CysaToApplication;
import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.view.ContactsFragmentView;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

import javax.inject.Inject;

public class ContactsPresenter extends BasePresenter<ContactsFragmentView> {

    @Inject
    ParkingManager mParkingManager;
    /**
     * Kept as a field so unsubscribeFromUpdates receives the same instance that subscribeToUpdates
     * registered.
     */
    private DataObtainedCallback mContactsCallback;

    public ContactsPresenter() {
        CysaToApplication.getAppComponent().inject(this);
        mContactsCallback = new DataObtainedCallback() {
            @Override
            public void dataReceived(LinkedList<DataSnapshot> vehicles, String activeCarKey, Location lastPosition, int carMode, DataSnapshot shared) {
                // The view can be gone when a reply arrives, for example after detachView, so each
                // method checks for it first.
                if (getView() != null) {
                    getView().dataReceived(vehicles, activeCarKey, lastPosition, carMode, shared);
                }
            }

            @Override
            public void dataUpdated(LinkedList<DataSnapshot> vehicles,String activeCarKey, Location lastPosition, int carMode, DataSnapshot shared) {
                if (getView() != null) {
                    getView().dataUpdated(vehicles, activeCarKey, lastPosition, carMode, shared);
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
    public void attachView(ContactsFragmentView contactsFragmentView) {
        super.attachView(contactsFragmentView);
        // The initial fetch is requested before the subscription, which detachView removes.
        mParkingManager.requestData(mContactsCallback);
        mParkingManager.subscribeToUpdates(mContactsCallback);
    }

    @Override
    public void detachView() {
        mParkingManager.unsubscribeFromUpdates(mContactsCallback);
        super.detachView();
    }

    public void shareCar(String contact) {
        mParkingManager.shareCar(contact);
    }
}
