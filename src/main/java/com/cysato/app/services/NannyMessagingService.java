package com.cysato.app.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Passes the body text of incoming notification messages on as a broadcast to this app.
 */
public class NannyMessagingService extends FirebaseMessagingService {
    private static final String TAG = "NannyMessagingService";

    /**
     * Receivers must filter on this action to get forwarded notification text.
     */
    public static final String BROADCAST_NOTIFICATION_ACTION =
            "com.cysato.app.services.NannyMessagingService.BROADCAST_NOTIFICATION_ACTION";

    /**
     * Extra key under which the notification body string is stored.
     */
    public static final String NOTIFICATION_MESSAGE_KEY =
            "com.cysato.app.services.NannyMessagingService.NOTIFICATION_MESSAGE_KEY";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains notification.
        if (remoteMessage.getNotification() != null) {
            // Data-only messages have no notification part and are not broadcast here.
            handleNotificationText(remoteMessage.getNotification().getBody());
        }

        super.onMessageReceived(remoteMessage);
    }


    /**
     * Broadcast firebase message text to specific action.
     */
    private void handleNotificationText(String notificationText) {
        // A null or empty body is dropped, so receivers never get an empty message.
        if(notificationText != null && !notificationText.isEmpty()) {
            Intent notificationIntent = new Intent(BROADCAST_NOTIFICATION_ACTION);
            notificationIntent.putExtra(NOTIFICATION_MESSAGE_KEY, notificationText);
            // Limited to this app's package, so receivers in other apps never get the text.
            notificationIntent.setPackage(getPackageName());
            sendBroadcast(notificationIntent);
        }
    }
}
