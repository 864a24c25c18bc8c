/*
 * Logs the Firebase instance ID token each time it is refreshed; the new token is only written to
 * the debug log and is not stored or sent anywhere here.
 */
package com.cysato.app.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class NannyInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "NannyInstanceIdService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }


}
