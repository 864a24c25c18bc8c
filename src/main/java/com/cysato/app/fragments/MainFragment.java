/*
 * Runs the parking screen. It binds to UserActivityService on attach, and between onStart and
 * onStop MainFragmentPresenter drives it through the MainFragmentView callbacks, switching
 * buttons, label and map preview by the reported car mode. Incoming data is compared with the
 * cached mode and location: dataReceived also rebuilds the map and runs the permission flow, while
 * dataUpdated only refreshes views. Once a map exists and a parking location is known, the camera
 * centres there, and after tiles load a snapshot is cropped to a circle and shown above the load
 * button. onStop clears the cache so the next data after onStart redraws.
 */
package com.cysato.app.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.activities.MainActivity;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.view.MainFragmentView;
import com.cysato.app.presenters.MainFragmentPresenter;
import com.cysato.app.services.UserActivityService;
import com.cysato.app.util.GradientBackgroundPainter;
import com.cysato.app.util.UtilsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main)
public class MainFragment extends Fragment implements MainFragmentView {
    private static final String TAG = "MainFragment";

    /**
     * Used by fragmentReady; a granted result for this code makes onRequestPermissionsResult run
     * the London check.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 101;

    /**
     * Used by onFind when location permission is missing.
     */
    public static final int FIND_PARKING_REQUEST_CODE = 1;
    /**
     * Used by onSave; a granted result for this code resumes saveParking.
     */
    public static final int SAVE_PARKING_REQUEST_CODE = 2;

    /**
     * Last car mode from the presenter; resetView sets it to 0, so any incoming mode other than 0
     * passes the change check.
     */
    private int mCarMode;
    /**
     * True once any permission result arrives, false again after onStop; while true, fragmentReady
     * does not request again.
     */
    private boolean permissionAsked;

    @ViewById(R.id.main)
    protected RelativeLayout main;
    @ViewById(R.id.save_btn)
    protected ImageView saveBtn;
    @ViewById(R.id.load_btn)
    protected ImageView loadBtn;

    @ViewById(R.id.find_btn)
    protected Button findBtn;
    @ViewById(R.id.ad)
    protected AdView ad;
    @ViewById(R.id.map_container)
    FrameLayout mapContainer;
    @ViewById(R.id.ivMapScreenshot)
    ImageView ivMapScreenshot;
    @ViewById(R.id.tvSaveLoad)
    TextView tvSaveLoad;
    @ViewById(R.id.autoActivityButton)
    ToggleButton autoActivityButton;
    @ViewById(R.id.tvReset)
    TextView resetTv;

    private Context context;
    private ServiceConnection userActivityConnection;
    private UserActivityService userActivityService;
    private GradientBackgroundPainter painter;

    GoogleMap mGoogleMap;

    /**
     * Cleared by onLoad and resetView; onMapReady, the snapshot callback and setCarModeViews all
     * check it for null.
     */
    private Location mLastParkingLocation;

    private MainFragmentPresenter mPresenter;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        this.context = context;
        // userActivityService is set only through this connection and goes back to null on
        // disconnect.
        userActivityConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to UserActivityService, cast the IBinder and get the service instance
                UserActivityService.LocalBinder binder = (UserActivityService.LocalBinder) service;
                userActivityService = binder.getService();
                Log.d(TAG, "userActivityService connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                userActivityService = null;
            }
        };
        // Each attach binds once, and onDetach unbinds the same connection.
        Intent intent = new Intent(getContext(), UserActivityService.class);
        getContext().bindService(intent, userActivityConnection, Context.BIND_AUTO_CREATE);
        // A fresh presenter per attach, ready before onStart attaches this view.
        mPresenter = new MainFragmentPresenter();
    }

    @AfterViews
    protected void init() {
        Log.d(TAG, "init");
        ad.loadAd(new AdRequest.Builder().build());

        int[] gradientList = { R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3 };
        // Started here and stopped in onDestroyView.
        painter = new GradientBackgroundPainter(main, gradientList);
        painter.start();
        initViews();
    }

    private void initViews() {
        // On first launch the find button is pinned to the bottom and the ad hidden; clearing and
        // saving the flag keeps this to one launch.
        if (Ref.FIRST_LAUNCH) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findBtn.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findBtn.setLayoutParams(params);
            ad.setVisibility(View.GONE);
            Ref.FIRST_LAUNCH = false;
            Core.SAVE();
        }
        // Hidden whatever the launch state; the presenter can show it later through
        // setFindParkingButtonVisibility.
        findBtn.setVisibility(View.GONE);
        initActivityDetectorButton();
    }

    private void initActivityDetectorButton() {
        // Auto parking is switched off and persisted every time the views are built.
        Ref.AUTO_PARKING = false;
        Core.SAVE();
    }

    private void initMap() {
        // No map transaction is made while the activity is finishing.
        if (!getActivity().isFinishing()) {
            MainActivity activity = (MainActivity) getActivity();

            // Each call replaces whatever sits in map_container with a new MapFragment, and
            // mGoogleMap is reassigned once that map is ready.
            MapFragment mapFragment = new MapFragment();

            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.map_container, mapFragment);
            ft.commit();
            // If the location is already known the new map is centred at once; otherwise
            // setCarModeViews can centre it later, once mGoogleMap is set.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    if (mLastParkingLocation != null) {
                        loadCurrentLocationOnMap(new LatLng(mLastParkingLocation.latitude, mLastParkingLocation.longitude));
                    }
                }
            });
        }
    }

    private void fragmentReady() {
        // Either failed condition, missing permission or a hidden fragment, falls through to the
        // request branch, which is skipped once a result has been received since the last onStop.
        if (Core.CHECK_PERMISSIONS(getActivity(), getActivity()) && isVisible()) {
            mPresenter.checkIfUserInLondon();
        } else {
            if (!permissionAsked) {
                UtilsHelper.requestLocationPermissions(getActivity(), LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void loadCurrentLocationOnMap(LatLng currentLL) {
        // clear removes earlier markers, so only one "You" marker is ever on the map.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLL).zoom(16).build();
        mGoogleMap.clear();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mGoogleMap.addMarker(new MarkerOptions().position(currentLL).title("You"));
        // Waiting for the map to finish loading means the snapshot contains drawn tiles; each call
        // replaces the previous callback.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                takeScreenShotMap();
            }
        });
    }

    private void takeScreenShotMap() {
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // The snapshot may arrive after onLoad cleared the location or after the fragment
                // was hidden; in either case nothing is shown.
                if (mLastParkingLocation != null && isVisible()) {
                    ivMapScreenshot.setVisibility(View.VISIBLE);
                    ivMapScreenshot.setImageBitmap(getCroppedBitmap(bitmap));
                    loadBtn.setImageResource(R.drawable.ic_load_tranparent);
                    loadBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Draws an opaque disc of radius width/2 at the centre, then draws the bitmap with SRC_IN so
     * its pixels survive only inside the disc. For a 400x300 snapshot the disc is centred at
     * (200,150) with radius 200, so it spans y from -50 to 350 and is cut flat at top and bottom
     * by the 300-pixel height.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the disc stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this colour's alpha matters; SRC_IN takes its colours from the bitmap drawn next.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Click(R.id.save_btn)
    protected void onSave() {
        // Without permission the request carries SAVE_PARKING_REQUEST_CODE, and
        // onRequestPermissionsResult calls saveParking if it is granted.
        if (UtilsHelper.checkLocationPermissions(getActivity())) {
            saveParking();
        } else {
            UtilsHelper.requestLocationPermissions(getActivity(), SAVE_PARKING_REQUEST_CODE);
        }
    }

    public void saveParking() {
        mPresenter.parkCar();
    }

    @Click(R.id.load_btn)
    public void onLoad() {
        // The location is handed to the activity and then cleared, so a second tap shows the error
        // until new data arrives.
        if (mLastParkingLocation != null) {
            MainActivity activity = (MainActivity) getActivity();
            activity.onLoadParking(mLastParkingLocation);
            mLastParkingLocation = null;
            // Taking the car out of parking is left to the presenter only when auto parking is
            // off.
            if (!Ref.AUTO_PARKING) {
                takeCarFromParking();
            }
        } else {
            showError(getString(R.string.invalid_load), getString(R.string.invalid_load_content) );
        }
    }

    private void takeCarFromParking() {
        mPresenter.takeCarFromParking();
    }

    public void onRequestPermissionsResult(int requestCode, boolean granted) {
        // Whatever the code or outcome, permissionAsked is set afterwards.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                if (granted) {
                    mPresenter.checkIfUserInLondon();
                }
            }
            break;
            case SAVE_PARKING_REQUEST_CODE: {
                if (granted) {
                    saveParking();
                }
            }
            break;
        }
        permissionAsked = true;
    }

    /**
     * AndroidAnnotations posts this to the UI thread, so the presenter may call it from any
     * thread.
     */
    @UiThread
    @Override
    public void showError(String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(title)
                .setContentText(content).show();
    }

    @Override
    public void setFindParkingButtonVisibility(int visibility){
        findBtn.setVisibility(visibility);
    }

    @Override
    public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode) {
        Log.d(TAG, "data receive");
        // Locations are compared by reference. With no location cached, only a mode change
        // triggers the refresh; with one cached, any different object does, even with equal
        // coordinates.
        if (mCarMode != carMode || (mLastParkingLocation != null && mLastParkingLocation != lastParkingLocation)) {
            mLastParkingLocation = lastParkingLocation;
            mCarMode = carMode;
            // initMap runs before setCarModeViews; since the map loads asynchronously, mGoogleMap
            // may still be null or belong to the earlier map, and onMapReady then does the
            // centring.
            initMap();
            fragmentReady();
            Log.d(TAG, "dataReceived, setting views");
            setCarModeViews();
        }
    }

    @Override
    public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode) {
        Log.d(TAG, "data update");
        // Same change check as dataReceived, but without rebuilding the map or running the
        // permission flow.
        if (mCarMode != carMode || (mLastParkingLocation != null && mLastParkingLocation != lastParkingLocation)) {
            mLastParkingLocation = lastParkingLocation;
            mCarMode = carMode;
            Log.d(TAG, "data updated, setting views");
            setCarModeViews();
        }
    }

    @Override
    public void onDestroyView() {
        // Null if the views were never built.
        if (painter != null)
            painter.stop();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Set in onAttach, so this unbind matches that bind.
        if (userActivityConnection != null)
            context.unbindService(userActivityConnection);
        super.onDetach();
    }

    @Click(R.id.find_btn)
    protected void onFind() {
        if (UtilsHelper.checkLocationPermissions(getActivity())) {
            MainActivity activity = (MainActivity) getActivity();
            activity.findParking();
        } else {
            UtilsHelper.requestLocationPermissions(getActivity(), FIND_PARKING_REQUEST_CODE);
        }
    }

    @Click(R.id.tvReset)
    protected void resetCar() {
        mPresenter.resetCar();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mPresenter.attachView(this);
    }

    @Override
    public void onStop() {
        // Detaching the presenter and clearing the cache means the next data after onStart is
        // treated as a change.
        permissionAsked = false;
        mPresenter.detachView();
        resetView();
        Log.d(TAG, "onStop");
        super.onStop();
    }

    private void resetView() {
        mLastParkingLocation = null;
        mCarMode = 0;
    }



    private void setCarModeViews() {
        // Modes other than the three cases leave the views as they are.
        switch (mCarMode) {
            case Cons.CAR_MODE_SAVE_PARKING: {
                ivMapScreenshot.setVisibility(View.INVISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                saveBtn.setImageResource(R.drawable.ic_load);
                saveBtn.setEnabled(true);
                resetTv.setVisibility(View.GONE);
                loadBtn.setVisibility(View.INVISIBLE);
                tvSaveLoad.setText(getString(R.string.save_location));
            }
            break;
            case Cons.CAR_MODE_LOAD_PARKING: {
                saveBtn.setVisibility(View.GONE);
                loadBtn.setVisibility(View.VISIBLE);
                loadBtn.setEnabled(true);
                resetTv.setVisibility(View.GONE);
                tvSaveLoad.setText(getString(R.string.load_location));
                // The map is redrawn only when both a location and a ready map exist; otherwise
                // onMapReady covers it.
                if (mLastParkingLocation != null && mGoogleMap != null) {
                    loadCurrentLocationOnMap(new LatLng(mLastParkingLocation.latitude, mLastParkingLocation.longitude));
                }
            }
            break;
            case Cons.CAR_MODE_TRANSIT: {
                ivMapScreenshot.setVisibility(View.INVISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                saveBtn.setImageResource(R.drawable.ic_transit);
                // In transit, saving is disabled and the reset link is shown instead.
                saveBtn.setEnabled(false);
                resetTv.setVisibility(View.VISIBLE);
                loadBtn.setVisibility(View.INVISIBLE);
                tvSaveLoad.setText(getString(R.string.in_transit));
            }
            break;
        }
    }

    @Override
    public void showParkingDialog(){
        Toast.makeText(context, getString(R.string.location_saved), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setSaveButtonDisabled(boolean disabled){
        saveBtn.setEnabled(!disabled);
    }

    @Override
    public void setLoadButtonDisabled(boolean disabled){
        loadBtn.setEnabled(!disabled);
    }

    @Override
    public void showProgressDialog(){
        // The cast requires the fragment to be hosted by MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog(){
        MainActivity activity = (MainActivity) getActivity();
        activity.dismissProgressDialog();
    }
}
