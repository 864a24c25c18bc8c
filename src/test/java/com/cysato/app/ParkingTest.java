/*
 * Checks saving and loading the parked spot and the mode label on the main screen. Saving writes
 * the user's position to last-car-park and a car-park history entry, and clears the driver.
 * Loading clears the spot, makes the user the driver and opens the map routed to the spot. The
 * label reads save, load or in transit depending on the driver and the spot.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cysato.app.activities.MainActivity_;
import com.cysato.app.activities.MapsActivity_;
import com.cysato.app.datatypes.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Saving and loading the parking spot, and the car modes they rest on. */
public class ParkingTest extends AppTest {

    @Test
    public void savingParksTheActiveCarWhereTheUserIs() throws Exception {
        String car = signedUp("My car").get(0);
        grantLocation();
        gps(true);
        MainActivity_ main = (MainActivity_) Host.launch();
        assertEquals("Save location", text(main, R.id.tvSaveLoad));

        main.findViewById(R.id.save_btn).performClick();
        // The position arrives after the tap, since the save waits for one.
        at(51.4950, -0.1360, "10 Vincent Square", "London");

        Map<?, ?> last = (Map<?, ?>) value("last-car-park/" + car);
        // The stored address is the street followed by ", United Kingdom", not the city given for
        // the position.
        assertEquals("10 Vincent Square, United Kingdom", last.get("address"));
        // The location's l entry is the list [latitude, longitude].
        assertEquals(((Map<?, ?>) last.get("location")).get("l"), java.util.Arrays.asList(51.4950, -0.1360));
        // Takes the first history entry for the car; its location must match the last spot.
        Map<?, ?> history = (Map<?, ?>) ((Map<?, ?>) value("car-park/" + car)).values().iterator().next();
        assertEquals(last.get("location"), history.get("location"));
        // Saving parks the car, so no one is left driving it.
        assertNull(value("vehicles/" + car + "/driver"));
        assertEquals("Location saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Load location", text(main, R.id.tvSaveLoad));
    }

    @Test
    public void savingWithGpsOffShowsTheGpsError() throws Exception {
        signedUp("My car");
        grantLocation();
        gps(false);
        MainActivity_ main = (MainActivity_) Host.launch();
        main.findViewById(R.id.save_btn).performClick();

        assertEquals("Check GPS", dialog().getTitleText());
        // The button stays enabled after the GPS error, so saving can be tried again.
        assertTrue(main.findViewById(R.id.save_btn).isEnabled());
    }

    @Test
    public void loadingTakesTheCarBackAndRoutesToIt() throws Exception {
        String car = signedUp("My car").get(0);
        parked(car, 51.4950, -0.1360, "10 Vincent Square, United Kingdom", 1000L);
        grantLocation();
        gps(true);
        MainActivity_ main = (MainActivity_) Host.launch();
        assertEquals("Load location", text(main, R.id.tvSaveLoad));

        main.findViewById(R.id.load_btn).performClick();
        Intent load = shadowOf(app).getNextStartedActivity();
        assertEquals(MapsActivity_.class.getName(), load.getComponent().getClassName());
        // Mode 1 carries the saved spot as a serialized Location to route to.
        assertEquals(1, load.getIntExtra("mode", 0));
        assertEquals(51.4950, ((Location) load.getSerializableExtra("location")).latitude, 1e-9);
        // Idling lets the load's writes land before the database and the label are checked.
        Host.idle();
        assertNull(value("last-car-park/" + car));
        assertEquals(UID, value("vehicles/" + car + "/driver"));
        assertEquals("Save location", text(main, R.id.tvSaveLoad));

        MapsActivity_ maps = (MapsActivity_) Host.start(load);
        // The user's position becomes the route's first point, and the saved spot its last.
        at(51.4941, -0.1396, "Vincent Street", "London");
        final GoogleMap map = ReflectionHelpers.getField(maps, "map");
        Host.waitFor(() -> !map.getPolylines().isEmpty());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(51.4941, route.get(0).latitude, 1e-5);
        assertEquals(-0.1396, route.get(0).longitude, 1e-5);
        assertEquals(51.4950, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(-0.1360, route.get(route.size() - 1).longitude, 1e-5);
        // The second marker is the saved spot, with its stored address as the snippet.
        assertEquals("Saved location", map.getMarkers().get(1).getTitle());
        assertEquals("10 Vincent Square, United Kingdom", map.getMarkers().get(1).getSnippet());
    }

    @Test
    public void loadingWithNothingSavedShowsTheInvalidLoadError() throws Exception {
        signedUp("My car");
        MainActivity_ main = (MainActivity_) Host.launch();
        main.findViewById(R.id.load_btn).performClick();

        // With no spot saved, load shows this dialog and starts no screen.
        assertEquals("Invalid load", dialog().getTitleText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A spot in last-car-park means parked whoever drives; else another driver means in transit. */
    @Test
    public void carModeFollowsTheDriverAndTheParkingSpot() throws Exception {
        String car = signedUp("My car").get(0);
        set("vehicles/" + car + "/driver", OTHER_UID);
        // Another user drives the car and no spot is saved, so the car is in transit and saving is
        // disabled.
        MainActivity_ main = (MainActivity_) Host.launch();
        assertEquals("In transit", text(main, R.id.tvSaveLoad));
        assertFalse(main.findViewById(R.id.save_btn).isEnabled());

        parked(car, 51.5, -0.1, "Somewhere", 1000L);
        // Idling lets the spot's change reach the screen before the label is read.
        Host.idle();
        assertEquals("Load location", text(main, R.id.tvSaveLoad));

        set("last-car-park/" + car, null);
        Host.idle();
        assertEquals("In transit", text(main, R.id.tvSaveLoad));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvReset).getVisibility());
        // Reset makes this user the driver, so the label turns back to saving.
        main.findViewById(R.id.tvReset).performClick();
        Host.idle();
        assertEquals(UID, value("vehicles/" + car + "/driver"));
        assertEquals("Save location", text(main, R.id.tvSaveLoad));
    }
}
