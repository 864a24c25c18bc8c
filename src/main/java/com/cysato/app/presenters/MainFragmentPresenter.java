/*
 * Connects the main parking screen to the parking and location managers. A single callback object,
 * built in the constructor, passes the first data load, live updates, errors and loading state on
 * to the attached view, and does nothing when no view is attached. Attaching a view requests data
 * and then subscribes with that same callback; detaching unsubscribes it before the view is
 * released. Parking asks for one location and tries to turn it into an address, which also decides
 * whether the find-parking button shows for London. It then hands the location to the parking
 * manager and reports success or cancellation to the view.
 */
package com.cysato.app.presenters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.cysato.app.CysaToApplication;
import com.cysato.app.R;
import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.callbacks.FirebaseCallback;
import com.cysato.app.interfaces.callbacks.IsUserInLondonCallback;
import com.cysato.app.interfaces.view.MainFragmentView;
import com.cysato.app.models.managers.interfaces.LocationManager;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.cysato.app.util.SingleShotLocationProvider;
import com.google.firebase.database.DataSnapshot;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Presenter for main fragment, a screen that shows cars parked in Parking.
 */

public class MainFragmentPresenter extends BasePresenter<MainFragmentView> {


    /**
     * These three fields are set by the inject call at the start of the constructor, so they are
     * null before that call runs.
     */
    @Inject
    ParkingManager mParkingManager;

    @Inject
    LocationManager mLocationManager;

    @Inject
    Context mContext;

    /**
     * Created once in the constructor. attachView and detachView pass this same instance to the
     * manager, so the unsubscribe matches the earlier subscribe.
     */
    private DataObtainedCallback mDataObtainedCallback;

    public MainFragmentPresenter() {
        // Runs first so the injected managers and context are in place before attachView or
        // parkCar can use them.
        CysaToApplication.getAppComponent().inject(this);
        mDataObtainedCallback = new DataObtainedCallback() {
            @Override
            public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
                if (getView() != null) {
                    getView().dataReceived(userCarList, userActiveCarKey, lastParkingLocation, carMode);
                    getView().dismissProgressDialog();
                }
            }

            // Updates refresh the view's data but leave the progress dialog alone; only
            // dataReceived and error close it.
            @Override
            public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
                if (getView() != null) {
                    getView().dataUpdated(userCarList, userActiveCarKey, lastParkingLocation, carMode);
                }
            }

            // A failure only closes the progress dialog; no message is shown to the user.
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
    public void attachView(MainFragmentView view) {
        super.attachView(view);
        //requesting data from Parking
        mParkingManager.requestData(mDataObtainedCallback);

        // Subscribing after the one-off request means the first load arrives through dataReceived
        // and later changes through dataUpdated, both on the same callback.
        mParkingManager.subscribeToUpdates(mDataObtainedCallback);

    }

    @Override
    public void detachView() {
        // Unsubscribe before the parent releases the view. Any callback that still arrives
        // afterwards is ignored by the null-view checks.
        mParkingManager.unsubscribeFromUpdates(mDataObtainedCallback);
        super.detachView();
    }

    public void takeCarFromParking() {
        mParkingManager.takeCarFromParking();
    }

    public void parkCar() {
        if (getView() != null) {
            // Saving stays disabled from here on. It is turned back on only by a cancelled park or
            // by GPS being off; after success it stays disabled while the parking dialog is shown.
            getView().setSaveButtonDisabled(true);
            getView().showProgressDialog();
        }
        mLocationManager.requestUpdateLocation(new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(final Location location) {
                final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

                List<Address> addresses;
                try {
                    // Asks for at most one address. Lookup failures raise IOException, which is
                    // caught below, so parking still goes ahead.
                    addresses = geocoder.getFromLocation(
                            location.latitude,
                            location.longitude,
                            // get just a single address
                            1);


                    if (addresses != null && !addresses.isEmpty()) {

                        Address returnedAddress = addresses.get(0);
                        StringBuilder strReturnedAddress = new StringBuilder("");


                        // Builds "first line, country". For example, "10 High St" and "United
                        // Kingdom" give "10 High St, United Kingdom", which is stored on the
                        // location before it is parked.
                        strReturnedAddress.append(returnedAddress.getAddressLine(0)).append(", ");
                        strReturnedAddress.append(returnedAddress.getCountryName());
                        location.address = strReturnedAddress.toString();
                        Logger.d(returnedAddress.getCountryName());
                        // The locality is compared ignoring case, so "London" or "LONDON" shows
                        // the button. A null locality hides it. With no address found, the
                        // visibility is left as it was.
                        if (returnedAddress.getLocality() != null && returnedAddress.getLocality().equalsIgnoreCase("london")) {
                            if (getView() != null) {
                                getView().setFindParkingButtonVisibility(View.VISIBLE);
                            }
                        } else {
                            if (getView() != null) {
                                getView().setFindParkingButtonVisibility(View.GONE);
                            }
                        }

                    }
                } catch (IOException e) {
                    // Handle IOException
                    e.printStackTrace();
                }

                // Reached whether geocoding found an address, found none, or threw. The car is
                // therefore parked even without an address.
                mParkingManager.parkCar(location, new FirebaseCallback() {
                    @Override
                    public void success() {
                        if (getView() != null) {
                            getView().dismissProgressDialog();
                            getView().showParkingDialog();
                        }
                    }

                    @Override
                    public void cancelled() {
                        // Turns saving back on so the user can try parking again.
                        if (getView() != null) {
                            getView().setSaveButtonDisabled(false);
                            getView().dismissProgressDialog();
                        }
                    }

                });
            }

            @Override
            public void onGPSNotEnabled() {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                    getView().showError(mContext.getString(R.string.check_gps), mContext.getString(R.string.check_gps_content));
                    getView().setSaveButtonDisabled(false);
                }
            }
        });
    }

    /**
     * Applies the same show-or-hide rule for the find-parking button as parkCar, but the London
     * decision comes from the location manager.
     */
    public void checkIfUserInLondon() {
        mLocationManager.checkIfUserInLondon(new IsUserInLondonCallback() {
            @Override
            public void userLocationDetected(boolean userInLondon) {
                if (userInLondon) {
                    if (getView() != null) {
                        getView().setFindParkingButtonVisibility(View.VISIBLE);
                    }
                } else {
                    if (getView() != null) {
                        getView().setFindParkingButtonVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Does the same as takeCarFromParking.
     */
    public void resetCar() {
        mParkingManager.takeCarFromParking();
    }

}
