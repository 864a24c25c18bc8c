/*
 * Watches the user's motion through Google activity recognition and, when the prevailing motion
 * confirms the car mode that the parking manager reports, parks the car or takes it from parking.
 * onCreate wires everything together: it tracks the car mode through a data callback, connects the
 * Google API client and starts itself. Once the client is connected and Ref.AUTO_PARKING is on,
 * startMonitoring requests periodic updates, which DetectedActivitiesIntentService broadcasts back
 * to the local receiver. Each update goes to updateDetectedActivitiesList, which may open a timed
 * counting window, and when the window ends calculateActivityResults picks the most frequent mode
 * and acts on it. mParkingMode, mParkingModeChanged and mUserActivityList are the state these
 * steps share.
 */
package com.cysato.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cysato.app.CysaToApplication;
import com.cysato.app.R;
import com.cysato.app.activities.MainActivity_;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.UserActivity;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.callbacks.FirebaseCallback;
import com.cysato.app.models.managers.interfaces.LocationManager;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.cysato.app.util.SingleShotLocationProvider;
import com.cysato.app.util.UtilsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.database.DataSnapshot;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class UserActivityService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>{
    private static final String TAG= "UserActivityService";
    /**
     * Id of the ongoing notification shown while the service runs in the foreground during
     * monitoring.
     */
    public static final int USER_ACTIVITY_SERVICE_ID = 319;

    /**
     * Both managers are filled in by the inject call at the start of onCreate and are null until
     * then.
     */
    @Inject
    ParkingManager mParkingManager;

    @Inject
    LocationManager mLocationManager;

    /**
     * Handed to every binding client; see LocalBinder.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * True between a successful startMonitoring and stopMonitoring; it blocks a second request and
     * tells onDestroy whether cleanup is still needed.
     */
    private boolean monitoringActive;
    protected GoogleApiClient mGoogleApiClient;
    protected ActivityDetectionBroadcastReceiver mBroadcastReceiver;
    /**
     * Kept in a field so that the same callback object is given to both requestData and
     * subscribeToUpdates.
     */
    private DataObtainedCallback mDataObtainedCallback;

    /**
     * Once set by a location request, it is reused for every later parking instead of asking for a
     * new location.
     */
    private Location mLastLocation;
    /**
     * Car mode last reported by the parking manager; every detected mode is compared against it.
     */
    private int mParkingMode;
    /**
     * True while a detection window is open; initModeChangeChecker sets it and the delayed result
     * task clears it.
     */
    private boolean mParkingModeChanged;
    /**
     * Per-mode counters for the current window, replaced with a fresh list at the start of each
     * window.
     */
    private ArrayList<UserActivity> mUserActivityList;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // Monitoring begins only here, after the client is connected, since startMonitoring
        // returns early on a client that is not connected.
        if (Ref.AUTO_PARKING) {
            startMonitoring();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Call GoogleApiClient connect since onConnected() won't be called.
        mGoogleApiClient.connect();
    }

    // Result processing from requesting updates
    @Override
    public void onResult(@NonNull Status status) {
        // Receives the outcome of both the request and the removal of activity updates; the status
        // is only logged.
        Log.d(TAG, "Activity detection result: " + status.getStatus());
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Sticky, so the system restarts the service after killing it, which runs onCreate again
        // and reconnects the client.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Must come first, because the callbacks and requestData below use mParkingManager.
        CysaToApplication.getAppComponent().inject(this);
        mDataObtainedCallback = new DataObtainedCallback() {
            @Override
            public void requestingData() {

            }

            @Override
            public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
                // The first data load sets the mode without any other effect.
                mParkingMode = carMode;
            }

            @Override
            public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
                // Only a change of mode matters; further updates with the same mode do nothing.
                if (mParkingMode != carMode) {
                    mParkingMode = carMode;
                    // When the car can be parked again or another user drives it, the car-parked
                    // notification is removed.
                    if (carMode == Cons.CAR_MODE_SAVE_PARKING || carMode == Cons.CAR_MODE_TRANSIT) {
                        clearCarParkedNotification();
                    }
                }

            }

            @Override
            public void error() {

            }
        };
        // The initial request fills mParkingMode through dataReceived, and the subscription keeps
        // it current through dataUpdated.
        mParkingManager.requestData(mDataObtainedCallback);
        mParkingManager.subscribeToUpdates(mDataObtainedCallback);

        // Created here but registered only while monitoring is active.
        mBroadcastReceiver = new ActivityDetectionBroadcastReceiver();
        buildGoogleApiClient();
        // Connecting is asynchronous; onConnected or onConnectionFailed reports the outcome later.
        mGoogleApiClient.connect();
        // Starting itself makes this a started service, so it keeps running without bound clients
        // and the sticky mode from onStartCommand applies.
        startService(new Intent(this,UserActivityService.class));
    }

    private void showCarParkedNotification() {
        NotificationManager mNotifyMgr =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = getNotification(this.getString(R.string.auto_park_notification_saved_text));

        Intent notificationIntent = new Intent(this, MainActivity_.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens the main activity, reusing an instance already at the top
        // of the task instead of stacking a new one.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        notification.contentIntent = intent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The ID is shared with clearCarParkedNotification, which cancels this same notification.
        mNotifyMgr.notify(Cons.AUTO_PARK_NOTIFICATION_ID, notification);
    }

    private void clearCarParkedNotification() {
        NotificationManager mNotifyMgr =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(Cons.AUTO_PARK_NOTIFICATION_ID);
    }


    public class LocalBinder extends Binder {
        public UserActivityService getService() {
            // Return this instance of UserActivityService so clients can call public methods
            return UserActivityService.this;
        }
    }


    public void stopMonitoring() {
        Log.d(TAG, "stopping monitoring user activity");

        // Builds a PendingIntent equal to the one given in startMonitoring, which is how the
        // updates registered there are found and removed.
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent()).setResultCallback(this);
        if (null != mBroadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
        monitoringActive = false;
        // Passing true also removes the ongoing foreground notification.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        // Monitoring still running is stopped first, so no receiver or update request outlives
        // the service.
        if (monitoringActive) {
            stopMonitoring();
        }
        // Comes after stopMonitoring so that the removal of updates is requested while the client
        // is still connected.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    protected synchronized void buildGoogleApiClient() {
        Log.d(TAG, "creating GoogleApiClient");

        // Only the activity recognition API is added, and connection events come back to this
        // service's own callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(ActivityRecognition.API)
                .build();
    }

    public void startMonitoring() {
        Log.d(TAG, "starting monitoring user activity");

        // Both guards only log and return, without retrying; a later onConnected still starts
        // monitoring when Ref.AUTO_PARKING is set.
        if(!mGoogleApiClient.isConnected()) {
            Log.e(TAG, "mGoogleApiClient isn`t connected");
            return;
        }
        if (monitoringActive) {
            Log.e(TAG, "Monitoring is already active");
            return;
        }

        // Detections go to DetectedActivitiesIntentService, with
        // Cons.DETECTION_INTERVAL_IN_MILLISECONDS as the requested spacing, and that service
        // rebroadcasts them locally under Cons.BROADCAST_ACTION.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, Cons.DETECTION_INTERVAL_IN_MILLISECONDS, getActivityDetectionPendingIntent())
                .setResultCallback(this);
        // Going foreground with an ongoing notification keeps the service running for as long as
        // monitoring lasts.
        startForeground(USER_ACTIVITY_SERVICE_ID, getNotification(this.getString(R.string.auto_park_notification_text)));
        // Listens only on the local broadcast channel, the same channel
        // DetectedActivitiesIntentService sends on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter(Cons.BROADCAST_ACTION));
        monitoringActive = true;
    }

    private Notification getNotification(String contentText) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(this.getString(R.string.app_name))
                        .setContentText(contentText);

        Notification notification = mBuilder.build();
        // Assigning instead of OR-ing replaces any flags the builder set, leaving auto-cancel
        // alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        // Request code 0 and the same target give an equal PendingIntent on each call;
        // FLAG_UPDATE_CURRENT keeps that intent and replaces its extras.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Receiver for Intents
     */
    public class ActivityDetectionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list arrives as a parcelable extra under Cons.ACTIVITY_EXTRA, the key the intent
            // service puts it under.
            ArrayList<DetectedActivity> updatedActivities =
                    intent.getParcelableArrayListExtra(Cons.ACTIVITY_EXTRA);
            updateDetectedActivitiesList(updatedActivities);

        }
    }

    /**
     * Method that will called, when Broadcast Receiver receives a new activity update from DetectedActivitiesIntentService
     * @param detectedActivities - ArrayList with activities, frequency of which need to be check
     */
    protected synchronized void updateDetectedActivitiesList(ArrayList<DetectedActivity> detectedActivities) {
        // Collapses the list into one activity mode, whose vehicle and on-foot codes equal the
        // save-parking and load-parking car modes that mParkingMode holds.
        int mode = UtilsHelper.getPrevailingActivity(detectedActivities);

        // The update that opens a window is not counted itself; only updates that arrive while
        // mParkingModeChanged is true add to the counters.
        Log.d(TAG, "Got update mode:"+mode);

        // While a mode change is being checked, each update adds to the count for its mode;
        // otherwise an update matching the server mode, when it is neither other nor transit,
        // starts a check.
        if (mParkingModeChanged)
            increaseModeCounter(mode);
        else if (mode == mParkingMode && mode != Cons.ACTIVITY_MODE_OTHER && mParkingMode != Cons.CAR_MODE_TRANSIT)
            initModeChangeChecker();

    }

    /**
     * Adds one to the counter whose type equals mode and stops at the first match; a mode that has
     * no counter is dropped.
     */
    private void increaseModeCounter(int mode) {
        for (UserActivity a : mUserActivityList) {
            if (a.type == mode) {
                a.count++;
                break;
            }
        }
    }

    /**
     * Counts the detected modes from now on and, after the detection window, takes the most
     * frequent one as the result and ends the check.
     */
    private void initModeChangeChecker() {
        // Set before the list is made and the timer posted, so later updates are counted instead
        // of opening another window.
        mParkingModeChanged = true;
        mUserActivityList = createNewActivityList();
        // Posted to the main looper, so the result runs on the main thread after
        // Cons.ACTIVITY_DETECTION_DURATION milliseconds, and the flag is cleared only once the
        // result has been handled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                calculateActivityResults();
                mParkingModeChanged = false;
            }
        }, Cons.ACTIVITY_DETECTION_DURATION);
    }

    private void calculateActivityResults() {
        // Sorts by count, highest first; Collections.sort is stable, so ties keep the creation
        // order other, vehicle, on foot. Example: counts 1, 4 and 2 put vehicle first, while equal
        // counts leave other first, which makes no change.
        Collections.sort(mUserActivityList, new Comparator<UserActivity>() {
                    public int compare(UserActivity a1, UserActivity a2) {
                        return a2.count - a1.count;
                    }
                });
        if (mUserActivityList.size() < 1) {
            Log.e(TAG, "mUserActivityList list is empty");
            return;
        }
        else {
            int newMode = mUserActivityList.get(0).type;
            Log.d(TAG, "Most activity type is " + newMode);
            // An action happens only when the winning mode matches the server mode: the
            // save-parking mode parks the car and any other mode takes it from parking.
            if (newMode == mParkingMode && newMode != Cons.ACTIVITY_MODE_OTHER) {
                Log.d(TAG, "Confirming mode:" + newMode);
                // Parking needs location permission; without it the confirmed mode is dropped
                // after the log line.
                if (mParkingMode == Cons.CAR_MODE_SAVE_PARKING) {
                    if (UtilsHelper.checkLocationPermissions(getApplicationContext())) {
                        saveParking();
                    }
                }
                else
                    mParkingManager.takeCarFromParking();

            } else if (newMode == Cons.ACTIVITY_MODE_OTHER) {
                Log.e(TAG, "Mode didn't change because it is ACTIVITY_MODE_OTHER");
            } else if (newMode != mParkingMode) {
                Log.e(TAG, "Mode didn't change because it conflicts with server mode");
            }
        }
    }

    private void saveParking() {
        if(mLastLocation != null) {
            Log.d(TAG,"Parking car using saved location");
            parkCar(mLastLocation);
        }
        else{

            Log.d(TAG, "Requesting location for parking car");
            // The location may arrive after the window has closed, and parking happens only then.
            mLocationManager.requestUpdateLocation(new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(Location location) {
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one address; on success the address text is the first
                        // address line plus the country name, and after an IOException the
                        // location is still used without it.
                        addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                        if (null != addresses && !addresses.isEmpty()) {
                            Address returnedAddress = addresses.get(0);
                            location.address = returnedAddress.getAddressLine(0)+", "+returnedAddress.getCountryName();
                            Logger.d(returnedAddress.getCountryName());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cached for later parkings; see mLastLocation.
                    mLastLocation = location;
                    Log.d(TAG,"Parking car using received location");
                    parkCar(location);

                }

                @Override
                public void onGPSNotEnabled() {
                    Log.e(TAG, "Gps not enabled");
                }
            });
        }

    }

    private void parkCar(Location location) {
        // The notification appears only after the parking manager reports success, and a
        // cancellation only logs an error.
        mParkingManager.parkCar(location, new FirebaseCallback() {
            @Override
            public void success() {
                Log.d(TAG,"Parked successfully");
                showCarParkedNotification();
            }


            @Override
            public void cancelled() {
                Log.e(TAG,"Error in saving parking");
            }
        });
    }

    /**
     * Makes one counter for each tracked mode: other, vehicle and on foot.
     */
    private ArrayList<UserActivity> createNewActivityList() {
        // The order of these counters sets the tie-break in calculateActivityResults.
        ArrayList<UserActivity> list = new ArrayList<>();
        list.add(new UserActivity(Cons.ACTIVITY_MODE_OTHER));
        list.add(new UserActivity(Cons.ACTIVITY_MODE_VEHICLE));
        list.add(new UserActivity(Cons.ACTIVITY_MODE_ON_FOOT));
        return list;
    }
}
