// Stand-in for Google Play services' ActivityRecognitionResult (not served): the detected
// activities an update intent carries under EXTRA_KEY.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA_KEY = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        this.probableActivities = new ArrayList<>(probableActivities);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_KEY);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }
}
