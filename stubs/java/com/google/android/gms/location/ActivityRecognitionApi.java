// Stand-in for Google Play services' ActivityRecognitionApi (a device service, not served).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ActivityRecognitionApi {
    /**
     * No detection starts here; Play services sends updates through callbackIntent.
     */
    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        return new PendingResult<>(Status.SUCCESS);
    }
}
