// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served).
package com.google.firebase.messaging;

/**
 * Holds only a notification body; Firebase's RemoteMessage is built from a Bundle.
 */
public class RemoteMessage {
    public static final String NOTIFICATION_BODY_KEY = "gcm.notification.body";

    private final Notification notification;

    RemoteMessage(String notificationBody) {
        notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
