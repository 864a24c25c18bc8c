/*
 * Checks auto parking end to end. A signed-up user with auto parking saved and location on
 * launches the app, and activity-recognition results are fed to DetectedActivitiesIntentService
 * one at a time. The main looper is then advanced past 60 seconds and a fix with an address is
 * simulated. Finally the test checks the car's last-car-park record and notification 578.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.services.DetectedActivitiesIntentService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Auto parking from activity recognition, through UserActivityService. */
public class AutoParkingTest extends AppTest {

    /** An update from activity recognition, as it reaches DetectedActivitiesIntentService. */
    private void detected(int type, int confidence) {
        // The second activity gets the rest of the confidence, so 90 gives IN_VEHICLE 90 and
        // UNKNOWN 10, and getPrevailingActivity picks the first type for any value of 50 or more.
        Intent update = new Intent(app, DetectedActivitiesIntentService.class).putExtra(ActivityRecognitionResult.EXTRA_KEY,
                new ActivityRecognitionResult(Arrays.asList(new DetectedActivity(type, confidence),
                        new DetectedActivity(DetectedActivity.UNKNOWN, 100 - confidence))));
        // Runs the service's intent handling at once on the test thread.
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, update).create().handleIntent();
        Host.idle();
    }

    private String autoParkingUser() throws Exception {
        String car = signedUp("My car").get(0);
        // Turned on and saved before launch, so the app starts with it.
        Ref.AUTO_PARKING = true;
        Core.SAVE();
        grantLocation();
        gps(true);
        Host.launch();
        return car;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aConfirmedDrivingModeParksTheCarUntilTheServerSaysOtherwise() throws Exception {
        String car = autoParkingUser();
        detected(DetectedActivity.IN_VEHICLE, 90);
        detected(DetectedActivity.IN_VEHICLE, 80);
        detected(DetectedActivity.ON_FOOT, 60);
        detected(DetectedActivity.IN_VEHICLE, 70);
        // Moves the main-looper clock 61 seconds ahead, running everything posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        at(51.4950, -0.1360, "10 Vincent Square", "London");

        assertEquals("10 Vincent Square, United Kingdom", ((Map<?, ?>) value("last-car-park/" + car)).get("address"));
        assertNotNull(shadowOf(notifications()).getNotification(578));

        set("last-car-park/" + car, null);
        // Lets the app react to the removed record before the notification is checked.
        Host.idle();
        assertNull(shadowOf(notifications()).getNotification(578));
    }

    @Test
    public void aModeThatConflictsWithTheServerParksNothing() throws Exception {
        String car = autoParkingUser();
        // In-vehicle followed by two on-foot results, unlike the pattern in the first test.
        detected(DetectedActivity.IN_VEHICLE, 90);
        detected(DetectedActivity.ON_FOOT, 80);
        detected(DetectedActivity.ON_FOOT, 80);
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        at(51.4950, -0.1360, "10 Vincent Square", "London");

        assertNull(value("last-car-park/" + car));
        assertNull(shadowOf(notifications()).getNotification(578));
    }
}
