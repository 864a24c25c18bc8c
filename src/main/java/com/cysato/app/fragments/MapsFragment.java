/*
 * Shows a Google map in one of three modes read from the fragment arguments: parking lots around
 * the device, one saved parking spot, or the last parkings of cars together with the user's own.
 * init loads the ad, opens a blocking progress dialog, starts the compass listener and calls
 * initViews, which attaches a MapFragment and starts the background fetches; onMapReady then
 * places the device or saved location. The flags mapSet, carsSet and parkingSet record which of
 * these asynchronous halves has finished. The check methods draw markers and close the dialog only
 * once both the map and its data are ready, and fetched lots and cars pass through the shared
 * caches in Ref.
 */
package com.cysato.app.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.adapters.InfoAdapter;
import com.cysato.app.business.BusinessLayer;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.LastParking;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.ParkingLot;
import com.cysato.app.util.LastParkingsProvider;
import com.cysato.app.util.SingleShotLocationProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_maps)
public class MapsFragment extends Fragment implements OnMapReadyCallback {

    public static final int MAPS_FRAGMENT_FIND_PARKING = 82;
    private static final String TAG = MapsFragment.class.getSimpleName();
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 102;
    /**
     * Fixed point the camera starts on in onMapReady, before a mode moves it to a real position.
     */
    private static final double latitude = 51.53246322, longitude = -0.168998476;

    /**
     * lastLocation is the device fix in car-search mode, used to centre the camera once the cars
     * are drawn; setLocation is the saved spot passed in the arguments.
     */
    private Location lastLocation, setLocation;
    /**
     * The user's own last parking, kept so updateCarsDone can draw it again after clearing the
     * map.
     */
    private LastParking lastParkingLocation;

    @ViewById(R.id.ad)
    protected AdView ad;
    @ViewById(R.id.map_container)
    protected FrameLayout mapContainer;

    private SweetAlertDialog loadingDialog;

    /**
     * One of the Cons.MAPS_MODE_* values; initViews reads it from the arguments only while it is
     * still 0 and setLocation is null.
     */
    private int mode;

    private GoogleMap map;

    /**
     * Readiness flags: mapSet once the map shows the device position, carsSet and parkingSet once
     * their data has been fetched or has failed, and lotsShown once the lot markers are drawn, so
     * they are not added twice to the same map.
     */
    private boolean mapSet;
    private boolean carsSet;
    private boolean parkingSet;
    private boolean lotsShown;

    SensorManager mySensorManager;
    Marker currentPositionMarker;
    Marker currentParkingMarker;

    /**
     * Turns the current-position marker to follow the compass heading. For the orientation sensor,
     * values[0] is the azimuth in degrees, which setRotation takes directly, and mOrientation
     * keeps the last reading.
     */
    SensorEventListener mSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        public void onSensorChanged(SensorEvent event) {
            mOrientation = event.values[0];
            if(currentPositionMarker != null) {
                currentPositionMarker.setRotation(mOrientation);
            }
        }
    };

    float mOrientation;

    @AfterViews
    protected void init() {
        ad.loadAd(new AdRequest.Builder().build());
        loadingDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Once the ad has been laid out, the map container gets a bottom margin equal to the ad
        // height, so the ad does not cover the map. The listener removes itself first so this runs
        // only once, a height of 0 leaves the margin unchanged, and the cast requires the
        // container to sit in a RelativeLayout.
        ad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ad.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = ad.getHeight();
                if(height > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapContainer.getLayoutParams();
                    params.setMargins(0, 0, 0, ad.getHeight());
                    mapContainer.setLayoutParams(params);
                }
            }
        });
        // Reset so that a recreated view draws its markers again on the new map.
        mapSet = false;
        lotsShown = false;
        setupSensorManager();
        initViews();
    }

    private void initViews() {
        // Nothing is attached or fetched while the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // The map lives in a platform MapFragment added through the activity's platform
            // FragmentManager, not a child manager of this support fragment; getMapAsync later
            // calls onMapReady on this fragment.
            MapFragment mapFragment = new MapFragment();
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.map_container, mapFragment);
            ft.commit();
            mapFragment.getMapAsync(this);

            if(getArguments() != null) {
                // Arguments are read only on the first pass, while nothing has been set yet, so
                // values set earlier are not overwritten.
                if (setLocation == null && mode == 0) {
                    setLocation = (Location) getArguments().getSerializable(Cons.LOCATION_KEY);
                    mode = getArguments().getInt(Cons.MODE_KEY, 0);
                }
            }
            // Search mode starts two background fetches at once: lots near one location fix, and
            // all lots. parkingSet starts true when the cache already holds lots from an earlier
            // run, so those can be drawn as soon as the map is ready without waiting for the
            // network.
            if(setLocation == null && mode == Cons.MAPS_MODE_SEARCH_PARKING) {
                parkingSet = Ref.LOTS_CACHE.size() > 0;
                SingleShotLocationProvider.REQUEST_UPDATE(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(Location location) {
                        getNearParkingSpots(location);
                    }

                    @Override
                    public void onGPSNotEnabled() {
                        loadingDialog.dismissWithAnimation();
                        showError(getActivity().getString(R.string.check_gps), getActivity().getString(R.string.check_gps_content));
                    }
                });
                getAllParkingSpots();
            }
            else if(mode == Cons.MAPS_MODE_LOAD_PARKING) {
                // The saved spot needs no fetch; onMapReady draws it and closes the dialog.
                parkingSet = true;
            }
            else if(mode == Cons.MAPS_MODE_SEARCH_CAR) {
                getCars();
                Log.d(TAG, "initViews MAPS_MODE_SEARCH_CAR");
            }
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMinZoomPreference(Cons.DEF_MAP_MIN_ZOOM);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        map.setInfoWindowAdapter(new InfoAdapter(getActivity()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), Cons.DEF_MAP_ZOOM));

        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        // A second single location fix centres the camera and places the current-position marker;
        // its arrival completes the map half of the parking search.
        if(setLocation == null && mode == Cons.MAPS_MODE_SEARCH_PARKING) {
            SingleShotLocationProvider.REQUEST_UPDATE(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(Location location) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location
                            .longitude), Cons.DEF_MAP_ZOOM));
                    currentPositionMarker = map.addMarker(new MarkerOptions().title(getString(R.string
                            .current_location_marker_title)).position(new LatLng(location.latitude, location
                            .longitude)));
                    mapSet = true;
                    checkLoadingParkingsDone();
                }

                @Override
                public void onGPSNotEnabled() {
                    loadingDialog.dismissWithAnimation();
                    showError(getActivity().getString(R.string.check_gps), getActivity().getString(R.string.check_gps_content));
                }
            });
        }
        else if(mode == Cons.MAPS_MODE_LOAD_PARKING) {
            // Needs setLocation from the arguments. The dialog can close at once because this mode
            // has no data to wait for.
            currentParkingMarker = map.addMarker(new MarkerOptions().position(new LatLng(setLocation.latitude, setLocation
                    .longitude)).title(getString(R.string.saved_location)).snippet(setLocation.address));

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(setLocation.latitude, setLocation.longitude), Cons.DEF_MAP_ZOOM));
            loadingDialog.dismissWithAnimation();
        }
        else if(mode == Cons.MAPS_MODE_SEARCH_CAR) {
            // In car mode a GPS failure still counts as the map being ready, so the cars are shown
            // without a current-position marker or camera move, because lastLocation stays null.
            SingleShotLocationProvider.REQUEST_UPDATE(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(Location location) {
                    lastLocation = location;
                    currentPositionMarker = map.addMarker(new MarkerOptions().title(getString(R.string
                            .current_location_marker_title)).position(new LatLng(location.latitude, location
                            .longitude)));
                    mapSet = true;
                    checkLoadingCarsDone();
                }

                @Override
                public void onGPSNotEnabled() {
                    showError(getActivity().getString(R.string.check_gps), getActivity().getString(R.string.check_gps_content));
                    mapSet = true;
                    checkLoadingCarsDone();
                }
            });
            Log.d(TAG, "onMapReady MAPS_MODE_SEARCH_CAR");
        }
    }

    @UiThread
    protected void checkLoadingParkingsDone() {
        // Runs on the UI thread because the lot fetch callers run in the background. The markers
        // are added once per map, and not after the fragment has left its activity.
        if(mapSet && parkingSet && !lotsShown && isAdded()) {
            lotsShown = true;
            for (ParkingLot lot: Ref.LOTS_CACHE) {
                // Snippet example: free -1 means there is no live count, so only the bay count is
                // shown; free 3 with bayCount 10 uses the free-lot text with both numbers. An
                // empty maxStayPeriod puts an empty string in place of the stay text.
                map.addMarker(new MarkerOptions().position(new LatLng(lot.location.latitude, lot.location
                        .longitude)).title(getString(R.string.marker_title, lot.street, lot.city)).snippet(getString
                        (R.string.marker_snippet,
                                (lot.free == -1) ? getString(R.string.marker_snippet_bays, lot.bayCount) : getString(R.string
                                        .marker_snippet_free_lot, lot.free, lot.bayCount), lot.bayType, lot.maxStayPeriod
                                        .isEmpty() ? "" : getString(R.string.marker_snippet_stay_period, lot.maxStayPeriod))));
            }
            loadingDialog.dismissWithAnimation();
        }
    }


    /**
     * Runs once both the map fix and the car fetch have finished, whichever comes last, then asks
     * LastParkingsProvider for the user's own last parking. Both outcomes draw every cached car,
     * lift the zoom limits and centre on the device fix at Cons.MAP_MIN_ZOOM when there is one.
     */
    @UiThread
    protected void checkLoadingCarsDone() {
        if(mapSet && carsSet) {
            LastParkingsProvider.getLastUserLocation(new LastParkingsProvider.LastUserParkingCallback() {
                @Override
                public void onLastLocation(LastParking lastLocation) {
                    // The parameter lastLocation shadows the field, so the device fix is reached
                    // as MapsFragment.this.lastLocation.
                    lastParkingLocation = lastLocation;
                    for (LastParking lot : Ref.CARS_CACHE) {
                        map.addMarker(new MarkerOptions().position(new LatLng(lot.location.latitude, lot.location.longitude)).title(lot.uid));
                    }
                    // Removes the minimum zoom set in onMapReady so the whole fleet can be viewed.
                    map.resetMinMaxZoomPreference();
                    if(MapsFragment.this.lastLocation != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MapsFragment.this.lastLocation.latitude,
                                MapsFragment.this.lastLocation.longitude), Cons.MAP_MIN_ZOOM));
                    }
                    map.addMarker(new MarkerOptions().position(new LatLng(lastLocation.location.latitude, lastLocation
                            .location.longitude)).title(lastLocation.uid));
                    loadingDialog.dismissWithAnimation();
                }

                @Override
                public void noLastLocation() {
                    for (LastParking lot : Ref.CARS_CACHE) {
                        map.addMarker(new MarkerOptions().position(new LatLng(lot.location.latitude, lot.location.longitude)).title(lot.uid));
                    }
                    map.resetMinMaxZoomPreference();
                    if(MapsFragment.this.lastLocation != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MapsFragment.this.lastLocation.latitude,
                                MapsFragment.this.lastLocation.longitude), Cons.MAP_MIN_ZOOM));
                    }
                    loadingDialog.dismissWithAnimation();
                }
            });
        }
    }

    /**
     * Runs on a background thread, and checkLoadingCarsDone is posted back to the UI thread. An
     * empty result leaves Ref.CARS_CACHE as it was and still marks the cars as loaded, so the map
     * can finish.
     */
    @Background
    public void getCars() {
        LastParkingsProvider.getFirebaseLastParkingsData(new LastParkingsProvider.LastParkingsCallback() {
            @Override
            public void onCarsAvailable(List<LastParking> lastParkings) {
                Ref.CARS_CACHE = lastParkings;
                carsSet = true;
                checkLoadingCarsDone();
            }

            @Override
            public void onCarsListEmpty() {
                carsSet = true;
                checkLoadingCarsDone();
            }
        });
    }

    /**
     * clear removes every marker, including the current-position and last-parking markers, so both
     * are added again from their stored positions after the cars.
     */
    @UiThread
    protected void updateCarsDone() {
        map.clear();
        for (LastParking lot : Ref.CARS_CACHE) {
            map.addMarker(new MarkerOptions().position(new LatLng(lot.location.latitude, lot.location.longitude)).title(lot.uid));
        }
        if(currentPositionMarker != null) {
            map.addMarker(new MarkerOptions().position(currentPositionMarker.getPosition()).title(getString(R.string
                    .current_location_marker_title)));
        }
        if(lastParkingLocation != null) {
            map.addMarker(new MarkerOptions().position(new LatLng(lastParkingLocation.location.latitude, lastParkingLocation
                    .location.longitude)).title(lastParkingLocation.uid));
        }
    }

    /**
     * Fetches the cars again and redraws the whole map through updateCarsDone instead of the
     * first-load path. Unlike getCars it does not wait for mapSet, so map must already be set.
     */
    @Background
    public void updateCars() {
        LastParkingsProvider.getFirebaseLastParkingsData(new LastParkingsProvider.LastParkingsCallback() {
            @Override
            public void onCarsAvailable(List<LastParking> lastParkings) {
                Ref.CARS_CACHE = lastParkings;
                carsSet = true;
                updateCarsDone();
            }

            @Override
            public void onCarsListEmpty() {
                carsSet = true;
                updateCarsDone();
            }
        });
    }

    /**
     * On a network or parse failure the error is shown and Ref.LOTS_CACHE keeps its earlier
     * content. parkingSet is still set, so the dialog can close with whatever lots the cache
     * holds. isAdded guards getString, which throws when the fragment is detached.
     */
    @Background
    protected void getNearParkingSpots(Location location) {
        try {
            Ref.LOTS_CACHE = new BusinessLayer().getNearParkingLots(location);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (isAdded()) showError(getString(R.string.connection_error), getString(R.string.connection_error_content));
        } catch (JSONException je) {
            je.printStackTrace();
            if (isAdded()) showError(getString(R.string.response_error), getString(R.string.response_error_content));
        }
        parkingSet = true;
        checkLoadingParkingsDone();
    }

    /**
     * Core.SAVE runs only after a successful fetch. This method does not set parkingSet, so its
     * call draws only if getNearParkingSpots or a non-empty cache at start has already set it;
     * whichever lots are in the cache at that moment are the ones shown.
     */
    @Background
    protected void getAllParkingSpots() {
        try {
            Ref.LOTS_CACHE = new BusinessLayer().getParkingLots();
            Core.SAVE();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (isAdded()) showError(getString(R.string.connection_error), getString(R.string.connection_error_content));
        } catch (JSONException je) {
            je.printStackTrace();
            if (isAdded()) showError(getString(R.string.response_error), getString(R.string.response_error_content));
        }
        checkLoadingParkingsDone();
    }

    /**
     * Skipped once the fragment has left its activity or while the activity is finishing, because
     * a dialog cannot be shown on a window that is going away.
     */
    @UiThread
    protected void showError(String title, String content) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(title)
                    .setContentText(content)
                    .show();
        }
    }

    /**
     * Sends readings to mSensorListener at the normal rate; this registration is paired with the
     * unregister in onDestroyView.
     */
    private void setupSensorManager() {
        mySensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mySensorManager.registerListener(mSensorListener,
                mySensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The progress dialog is dismissed and the orientation listener unregistered with the view, so
     * neither outlives its window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(loadingDialog != null)
            loadingDialog.dismiss();
        // Registered again by init when the view is created again.
        mySensorManager.unregisterListener(mSensorListener);
    }
}
