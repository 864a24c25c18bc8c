/*
 * Drives the main screen's navigation drawer. The account header lists the user's cars followed by
 * a "Manage vehicles" entry. Choosing a car writes it as the active car and relabels the toolbar
 * and the save/load button. Drawer items swap fragments in the container, and back returns to the
 * main fragment. The header and drawer are read by reflection, and each switch is followed by
 * idling the main looper before anything is checked.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cysato.app.activities.MainActivity_;
import com.cysato.app.fragments.ContactsFragment_;
import com.cysato.app.fragments.MainFragment_;
import com.cysato.app.fragments.ManageVehiclesFragment_;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer with the user's cars and the app's screens. */
public class DrawerTest extends AppTest {

    /**
     * Idles first because fragment transactions commit on the main looper; without it the previous
     * fragment would still be found.
     */
    static Fragment shown(MainActivity_ main) {
        Host.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theDrawerListsTheCarsAndSwitchesCarsAndScreens() throws Exception {
        List<String> cars = signedUp("Mini", "Van");
        // Only the van has a saved spot, so switching to it flips the button from "Save location"
        // to "Load location".
        parked(cars.get(1), 51.5, -0.1, "Somewhere", 1000L);
        MainActivity_ main = (MainActivity_) Host.launch();
        AccountHeader header = ReflectionHelpers.getField(main, "accountHeader");
        Drawer drawer = ReflectionHelpers.getField(main, "drawer");

        List<String> names = new ArrayList<>();
        for (IProfile profile : header.getProfiles()) {
            names.add(profile.getName().getText().toString());
        }
        assertEquals(Arrays.asList("Mini", "Van", "Manage vehicles"), names);
        assertEquals(cars.get(0), ((ProfileDrawerItem) header.getActiveProfile()).getTag());
        assertEquals("Mini", text(main, R.id.toolbar_title));
        assertEquals("Save location", text(main, R.id.tvSaveLoad));

        // Passing true fires the profile-change listener as a user's tap would; without it the
        // active car would not be written.
        header.setActiveProfile(header.getProfiles().get(1), true);
        Host.idle();
        assertEquals(cars.get(1), value("users/" + UID + "/active"));
        assertEquals("Load location", text(main, R.id.tvSaveLoad));
        assertEquals("Van", text(main, R.id.toolbar_title));

        // Item 2 is the sharing screen, and sticky footer item 3 is the legal link, as the
        // assertions below show.
        drawer.setSelection(2L, true);
        assertTrue(shown(main) instanceof ContactsFragment_);
        assertEquals("Manage sharing", text(main, R.id.toolbar_title));
        main.onBackPressed();
        assertTrue(shown(main) instanceof MainFragment_);

        header.setActiveProfile(header.getProfiles().get(2), true);
        assertTrue(shown(main) instanceof ManageVehiclesFragment_);
        assertEquals("Manage vehicles", text(main, R.id.toolbar_title));
        main.onBackPressed();
        assertTrue(shown(main) instanceof MainFragment_);

        // Clears earlier start requests, so the next one taken is the link opened by the footer.
        shadowOf(app).clearNextStartedActivities();
        drawer.setStickyFooterSelection(3L, true);
        Intent legal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        assertEquals(app.getString(R.string.legal_url), legal.getDataString());
    }

    /** A user whose only car is another user's has no car to drive: the screen waits, and back leaves. */
    @Test
    public void withNoOwnCarTheDataWaitsAndBackLeaves() throws Exception {
        // The user owns no car, so the data never arrives and the main screen waits; back must
        // still finish it.
        signedUpWithNoOwnCar();
        MainActivity_ main = (MainActivity_) Host.launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEmptiedActiveCarFallsBackToTheOwnCar() throws Exception {
        String car = signedUp("Mini").get(0);
        MainActivity_ main = (MainActivity_) Host.launch();
        set("users/" + UID + "/active", "");
        Host.idle();
        // An emptied active value is replaced with the user's own car, which the toolbar then
        // shows.
        assertEquals(car, value("users/" + UID + "/active"));
        assertEquals("Mini", text(main, R.id.toolbar_title));
    }
}
