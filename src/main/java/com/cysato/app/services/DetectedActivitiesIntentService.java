package com.cysato.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cysato.app.core.Cons;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * IntentService for handling incoming intents that are generated as a result of
 * requesting activity updates using
 * {@link com.google.android.gms.location.ActivityRecognitionApi#requestActivityUpdates}.
 */
public class DetectedActivitiesIntentService extends IntentService {

    /**
     * The tag also names the worker thread, since the constructor hands it to IntentService.
     */
    protected static final String TAG = "DetectedActivitiesIS";

    public DetectedActivitiesIntentService() {
        super(TAG);

    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * Called when a new activity detection update is available.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // extractResult gives back the result carried by an activity-recognition update; the loop
        // below assumes this intent always carries one.
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

        // Create an intent to broadcast detected activities to all local activities tuned into this
        // intent action.
        Intent localIntent = new Intent(Cons.BROADCAST_ACTION);

        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();

        // Each line logs one probable activity as its mapped type and its confidence percentage.
        Log.i(TAG, "activities detected");
        for (DetectedActivity d : detectedActivities) {
            Log.i(TAG, Cons.getActivityInt(d.getType()) + " " + d.getConfidence() + "%");
        }

        // Broadcast the list of detected activities.
        localIntent.putExtra(Cons.ACTIVITY_EXTRA, detectedActivities);
        // A local broadcast stays inside this process, so only receivers registered through
        // LocalBroadcastManager, such as UserActivityService's, get the list.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
