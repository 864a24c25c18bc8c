/*
 * Checks where launching leads and two main-screen behaviours. With no network the launcher routes
 * to the no-internet screen, with a network but no user it routes to sign-up, and for a signed-up
 * user it routes to the main screen. Refusing location offers the app settings. One dismissal must
 * clear the loading dialog even after two quick requests.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.cysato.app.activities.MainActivity_;
import com.cysato.app.activities.NoInternetActivity_;
import com.cysato.app.activities.SignUpActivity_;
import com.cysato.app.fragments.MainFragment_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Launch and routing. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherRoutesByNetworkAndSignUp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after launching without one.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = Host.launch();
        assertEquals(NoInternetActivity_.class, screen.getClass());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Building a no-internet screen now that the network is back requests the next screen,
        // which follow then starts.
        Robolectric.buildActivity(NoInternetActivity_.class).setup();
        assertEquals(SignUpActivity_.class, Host.follow(screen).getClass());

        signedUp("My car");
        screen = Host.launch();
        assertEquals(MainActivity_.class, screen.getClass());
        assertTrue(((MainActivity_) screen).getSupportFragmentManager().getFragments().get(0) instanceof MainFragment_);
    }

    @Test
    public void refusingLocationOffersTheAppSettings() throws Exception {
        signedUp("My car");
        Activity main = Host.launch();
        // Denies the location request the main screen made at launch, which idle left waiting
        // because the permission was not granted.
        Host.answer(main, false);

        assertEquals("Permission needed", dialog().getTitleText());
        assertEquals("Please allow the location permission in the app settings.", dialog().getContentText());
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void twoQuickLoadingRequestsLeaveNoDialogAfterTheDismissal() throws Exception {
        signedUp("My car");
        MainActivity_ main = (MainActivity_) Host.launch();
        // Both requests come from a worker thread back to back, before the main looper runs
        // either.
        Thread requests = new Thread(() -> {
            main.showProgressDialog();
            main.showProgressDialog();
        });
        requests.start();
        requests.join();
        Host.idle();
        main.dismissProgressDialog();
        Host.idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Every shown dialog is cast to SweetAlertDialog, and none titled as loading may still
            // be showing.
            assertFalse(shown.isShowing() && app.getString(R.string.loading).equals(((SweetAlertDialog) shown).getTitleText()));
        }
    }
}
