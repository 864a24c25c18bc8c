/*
 * Checks that a push message handled by the messaging service shows as a dialog on the main
 * screen. It also checks that the instance token is written to the backend, Ref and Hawk on the
 * first launch only, and that the instance-id service logs a refresh. Both services are driven
 * directly through Robolectric service controllers after the app is launched.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cysato.app.core.Cons;
import com.cysato.app.core.Ref;
import com.cysato.app.services.NannyInstanceIdService;
import com.cysato.app.services.NannyMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Push messages and the instance token. */
public class PushTest extends AppTest {

    @Test
    public void aPushMessageIsShownOnTheMainScreen() throws Exception {
        signedUp("My car");
        Activity main = Host.launch();
        // A pause without a stop, as a system prompt gives.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The message body goes in the extra that the notification payload uses; startCommand gets
        // flags 0 and start id 1.
        Intent push = new Intent(app, NannyMessagingService.class).putExtra("gcm.notification.body", "Your car was moved");
        Robolectric.buildService(NannyMessagingService.class, push).create().startCommand(0, 1);

        assertEquals("Notification", dialog().getTitleText());
        assertEquals("Your car was moved", dialog().getContentText());
        // The first broadcast the app sent must be limited to its own package.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());
    }

    @Test
    public void theInstanceTokenIsStoredOnceAndARefreshIsLogged() throws Exception {
        signedUp("My car");
        Host.launch();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, value("devices/" + UID));
        assertEquals(token, Ref.TOKEN);
        assertEquals(token, Hawk.get(Cons.TOKEN_KEY));

        set("devices/" + UID, null);
        Host.launch();
        assertNull(value("devices/" + UID));

        Robolectric.buildService(NannyInstanceIdService.class).create().startCommand(0, 1);
        boolean logged = false;
        // Any log item under that tag that carries the refreshed-token message counts; the OR
        // keeps a single match true.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NannyInstanceIdService")) {
            logged |= item.msg.equals("Refreshed token: " + token);
        }
        assertTrue(logged);
    }
}
