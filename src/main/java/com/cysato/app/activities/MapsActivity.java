/*
 * Shows parking on a Google map in one of two modes read from the launching intent: lots near the
 * user, or the route from the user to one saved location. Each onResume registers the orientation
 * sensor, whose azimuth turns the user marker, and re-runs initViews, which asks for the map and,
 * in search mode, starts loading lots on background threads. onMapReady then asks for a single
 * location through the callback for the mode. In search mode the mapSet and parkingSet flags meet
 * in checkLoadingParkingsDone, which adds the lot markers once. In load mode the route response
 * ends the loading dialog, and continuous updates animate the user marker until onPause.
 */
package com.cysato.app.activities;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.adapters.InfoAdapter;
import com.cysato.app.business.BusinessLayer;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.ParkingLot;
import com.cysato.app.interfaces.callbacks.RouteCallback;
import com.cysato.app.models.managers.impl.RouteManagerImpl;
import com.cysato.app.models.managers.interfaces.RouteManager;
import com.cysato.app.util.SingleShotLocationProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EActivity(R.layout.activity_maps)
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    private static final String TAG = "MapsActivity";

    /**
     * Null until onMapReady. Every marker, camera and projection call in the callbacks and in
     * animateMarker needs it set.
     */
    private GoogleMap map;

    private Context context;

    private boolean mapSet; // This is used to see if location has been set or not yet

    private boolean parkingSet; // This is used to see if parking spots data has been set or not yet

    private boolean lotsShown; // Set once the lot markers are on the map, so they are added only once

    private int mode; // 1: one location, 2: nearby parkings

    /**
     * Target of load mode, read from the intent in initViews. loadParkingLocationCallback
     * dereferences it, so that mode expects the extra to be present.
     */
    private Location setLocation;

    /**
     * Created non-cancelable in init. It is ended by whichever path finishes first: placing the
     * lot markers, a route response, a GPS error, or onPause.
     */
    private SweetAlertDialog loadingDialog;

    // Current location
    Marker currentPositionMarker;

    /**
     * Latest fix from continuous updates. updateCurrentLocationMarker reads it right after
     * onLocationChanged stores it.
     */
    android.location.Location mCurrentLocation;

    /**
     * In load mode this also serves as the add-once guard for both the user marker and the
     * destination marker.
     */
    Marker currentParkingMarker;

    /**
     * Azimuth in degrees from the orientation sensor, applied as the user marker's rotation.
     */
    float mOrientation;

    SensorManager mSensorManager;

    private RouteManager mRouteManager;

    @ViewById(R.id.ad)
    protected AdView ad;

    /**
     * Registered in onResume and unregistered in onPause. For the orientation sensor, values[0] is
     * the azimuth, so the arrow icon follows the device heading. Before the user marker exists,
     * readings are only stored.
     */
    SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            mOrientation = event.values[0];
            if (currentPositionMarker != null) {
                currentPositionMarker.setRotation(mOrientation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Runs from onCreate once the layout is injected, so it comes before the first onResume. The
     * map itself is requested later, from initViews.
     */
    @AfterViews
    protected void init() {
        context = this;

        // Get an Ad Request
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(this.getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        mapSet = false;

        this.mRouteManager = new RouteManagerImpl();
    }

    /**
     * Called on every onResume, so the map request and, in search mode, the location request and
     * the full lot load repeat on each resume. The add-once guards elsewhere keep markers from
     * doubling.
     */
    private void initViews() {
        // Try to obtain the map from the SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // This will fire onMapReady method below
        mapFragment.getMapAsync(this);

        // Check if a location will be set to the map
        setLocation = (Location) getIntent().getSerializableExtra(Cons.LOCATION_KEY);

        // Check mode. If mode is 1 then we only want to show a location.
        mode = getIntent().getIntExtra(Cons.MODE_KEY, 0);

        // If mode is 2 then we only want nearby parkings
        if (setLocation == null && mode == Cons.MAPS_MODE_SEARCH_PARKING) {
            // Starts true when lots are already cached, so cached markers can appear as soon as
            // the map and user position are ready. getAllParkingSpots does not change this flag.
            parkingSet = Ref.LOTS_CACHE.size() > 0;

            // Request one location and show the parkings
            SingleShotLocationProvider.REQUEST_UPDATE(this, new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(Location location) {
                    // The nearby fetch replaces the cache and then sets parkingSet, which can
                    // trigger the marker pass.
                    getNearParkingSpots(location);
                }

                @Override
                public void onGPSNotEnabled() {
                    loadingDialog.dismissWithAnimation();
                    showError(context.getString(R.string.check_gps), context.getString(R.string.check_gps_content));
                }
            });

            // Runs alongside the nearby request. Whichever of the two fetches finishes last leaves
            // its list in Ref.LOTS_CACHE.
            getAllParkingSpots();
        } else if (mode == Cons.MAPS_MODE_LOAD_PARKING) {
            parkingSet = true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // This minimum zoom stays in force until a route response resets it in load mode.
        map.setMinZoomPreference(Cons.DEF_MAP_MIN_ZOOM);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);

        // Set custom info window from adapter
        map.setInfoWindowAdapter(new InfoAdapter(this));

        // In search mode this second single-location request places the camera and the user marker
        // and sets mapSet.
        if (setLocation == null && mode == Cons.MAPS_MODE_SEARCH_PARKING)
            SingleShotLocationProvider.REQUEST_UPDATE(this, searchParkingLocationCallback);
        else if (mode == Cons.MAPS_MODE_LOAD_PARKING)
            // Request one location and show the location sent
            SingleShotLocationProvider.REQUEST_UPDATE(this, loadParkingLocationCallback);
    }

    private void startTracking() {
        Log.d(TAG, "Requesting location updates.");
        // Continuous updates are delivered to this activity's onLocationChanged. They are removed
        // in onPause.
        SingleShotLocationProvider.REQUEST_UPDATES(this, this);
    }

    private void updateCurrentLocationMarker() {
        // Needs both map and currentPositionMarker. Load mode creates the marker before
        // startTracking begins updates.
        animateMarker(currentPositionMarker, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), false);
    }

    // Checks CACHE and sets Markers for each parking lot
    @UiThread
    protected void checkLoadingParkingsDone() {
        // Both flags must be set, so whichever of the map callback and the lot loader finishes
        // second adds the markers; later loads and resumes add none again.
        if (mapSet && parkingSet && !lotsShown) {
            lotsShown = true;
            for (ParkingLot lot : Ref.LOTS_CACHE){
                // Example snippet: a lot with free -1 and 12 bays uses the bays-only text, while 3
                // free of 12 uses the free-of-total text. An empty maxStayPeriod puts an empty
                // string where the stay text would go.
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(lot.location.latitude, lot.location.longitude))
                        .title(getString(R.string.marker_title, lot.street, lot.city))
                        .snippet(getString(R.string.marker_snippet,
                                (lot.free == -1
                                        ? getString(R.string.marker_snippet_bays, lot.bayCount)
                                        : getString(R.string.marker_snippet_free_lot, lot.free, lot.bayCount)),
                                lot.bayType,
                                (lot.maxStayPeriod.isEmpty()
                                        ? ("")
                                        : getString(R.string.marker_snippet_stay_period, lot.maxStayPeriod))
                        )));
            }

            // The dialog is ended here only in search mode, once the markers are placed.
            loadingDialog.dismissWithAnimation();
        }
    }

    /**
     * Runs on a background thread. On IOException or JSONException the assignment is skipped, so
     * the cache keeps its previous list, and an error dialog is posted to the UI thread.
     */
    @Background
    protected void getNearParkingSpots(Location location) {
        try {
            Ref.LOTS_CACHE = new BusinessLayer().getNearParkingLots(location);
        }catch (IOException ioe){
            ioe.printStackTrace();
            showError(getString(R.string.connection_error), getString(R.string.connection_error_content));
        }catch (JSONException je){
            je.printStackTrace();
            showError(getString(R.string.response_error), getString(R.string.response_error_content));
        }

        // Set after both success and failure, so the marker check still runs and can end the
        // loading dialog with whatever the cache holds.
        parkingSet = true;
        checkLoadingParkingsDone();
    }

    @Background
    protected void getAllParkingSpots() {
        try {
            Ref.LOTS_CACHE = new BusinessLayer().getParkingLots();
            // Persists state only after the fetch succeeds, because an exception jumps past this
            // line.
            Core.SAVE();
        }catch (IOException ioe){
            ioe.printStackTrace();
            showError(getString(R.string.connection_error), getString(R.string.connection_error_content));
        }catch (JSONException je){
            je.printStackTrace();
            showError(getString(R.string.response_error), getString(R.string.response_error_content));
        }

        // Does not set parkingSet, so this call adds markers only if the flag was already true.
        checkLoadingParkingsDone();
    }

    @UiThread
    protected void showError(String title, String content) {
        if (!this.isFinishing()) {
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(title)
                    .setContentText(content)
                    .show();
        }
    }

    private void setupSensorManager() {
        Log.d(TAG, "Setting sensor managers");
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // TYPE_ORIENTATION is polled at the normal delay, and readings go to mSensorListener.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
    }

    SingleShotLocationProvider.LocationCallback searchParkingLocationCallback = new SingleShotLocationProvider.LocationCallback() {
        @Override
        public void onNewLocationAvailable(Location location) {
            // Move camera and set marker in the location
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), Cons.DEF_MAP_ZOOM));

            // The user marker is added once, however often onResume asks for the location again.
            if (currentPositionMarker == null) {
                // Anchored at its centre, so setRotation turns the arrow in place.
                currentPositionMarker = map.addMarker(new MarkerOptions()
                        .title(getString(R.string.current_location_marker_title))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_arrow))
                        .anchor(0.5f, 0.5f)
                        .position(new LatLng(location.latitude, location.longitude)));

                // mapSet is raised only when the marker is first added. Later locations just
                // recentre the camera.
                mapSet = true;
                checkLoadingParkingsDone();
            }
        }

        @Override
        public void onGPSNotEnabled() {
            loadingDialog.dismissWithAnimation();
            showError(context.getString(R.string.check_gps), context.getString(R.string.check_gps_content));
        }
    };

    SingleShotLocationProvider.LocationCallback loadParkingLocationCallback = new SingleShotLocationProvider.LocationCallback() {
        @Override
        public void onNewLocationAvailable(Location location) {
            // The destination comes from the intent's Location and the origin from this fix.
            LatLng destLatLng = new LatLng(setLocation.latitude, setLocation.longitude);
            final LatLng currentLatLng = new LatLng(location.latitude, location.longitude);

            if (currentParkingMarker == null) {
                currentPositionMarker = map.addMarker(new MarkerOptions()
                        .title(getString(R.string.current_location_marker_title))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_arrow))
                        .anchor(0.5f, 0.5f)
                        .position(currentLatLng));

                currentParkingMarker = map.addMarker(new MarkerOptions()
                        .position(destLatLng)
                        .title(getString(R.string.saved_location))
                        .snippet(setLocation.address));
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(destLatLng);
            builder.include(currentLatLng);
            // Bounds that hold both points, so the camera update can show the route end to end.
            LatLngBounds bounds = builder.build();

            int padding = 100; // offset from edges of the map in pixels
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            mapSet = true;

            // The response arrives through RouteCallback, and both of its outcomes dismiss the
            // loading dialog.
            mRouteManager.requestRoute(currentLatLng, destLatLng, new RouteCallback() {
                @Override
                public void successResponse(PolylineOptions polylineOptions) {
                    if (map != null) {
                        Log.d(TAG, "drawing route on map");
                        if (polylineOptions != null) {
                            // Draw the route on the map
                            map.addPolyline(polylineOptions);
                        }

                        // Clears the minimum zoom set in onMapReady, so the fitted bounds can zoom
                        // out as far as they need.
                        map.resetMinMaxZoomPreference();
                        map.moveCamera(cu);
                        // Example: close points can fit at a zoom above Cons.DEF_MAP_ZOOM, and
                        // then the camera is capped at that constant. A lower fitted zoom is kept,
                        // so both points stay in view. The final move centres on the user at that
                        // zoom.
                        float currentZoom =  map.getCameraPosition().zoom;
                        if (currentZoom > Cons.DEF_MAP_ZOOM){
                            currentZoom = Cons.DEF_MAP_ZOOM;
                        }

                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), currentZoom));
                    }

                    loadingDialog.dismissWithAnimation();
                }

                @Override
                public void error(String code) {
                    loadingDialog.dismissWithAnimation();
                }
            });

            // Continuous updates start right after the route request, without waiting for its
            // response. They drive animateMarker on the user marker.
            startTracking();
        }

        @Override
        public void onGPSNotEnabled() {
            loadingDialog.dismissWithAnimation();
            showError(context.getString(R.string.check_gps), context.getString(R.string.check_gps_content));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the two stay paired across resumes.
        setupSensorManager();

        initViews();
    }

    @Override
    protected void onPause() {
        // Stops the updates started by startTracking. The dialog is dismissed plainly, without
        // animation, because the activity is leaving the foreground.
        SingleShotLocationProvider.REMOVE_UPDATES(this, this);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Unregister sensor service
        mSensorManager.unregisterListener(mSensorListener);

        super.onPause();
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // Each new fix moves the user marker from where it is now toward this fix.
        mCurrentLocation = location;
        updateCurrentLocationMarker();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    // Moves the marker linearly to the given position over 500 ms
    private void animateMarker(final Marker marker, final LatLng toPosition,
                               final boolean hideMarker) {
        // new Handler() binds to the calling thread's looper, and every frame reposts to that same
        // handler.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The start is the marker position converted to screen coordinates and back, so it is
        // rounded to a pixel of the current projection.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear progress from 0 to 1 over 500 ms. For example, 250 ms elapsed gives a t
                // of 0.5, which is the midpoint. t is clamped to 1, so the last frame lands on the
                // target.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                // Latitude and longitude are blended separately, giving a straight line in degrees
                // between the two points.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The visibility change happens only after the final frame. The shown caller
                    // passes false, so the marker ends up visible.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }
}
