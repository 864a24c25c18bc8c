/*
 * Checks finding parking. The main screen shows its find button only when the position's address
 * is in London, and the button opens the map in mode 2. The map loads five lots into
 * Ref.LOTS_CACHE, narrows them to the two near the user once a position arrives, and marks those
 * two plus the user. BusinessLayer is also called directly, and changing the static key or base
 * URL in Cons selects which error dialog appears.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cysato.app.activities.MainActivity_;
import com.cysato.app.activities.MapsActivity_;
import com.cysato.app.business.BusinessLayer;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.ParkingLot;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/** Finding free parking near the user in London, from the ParkRight server. */
public class FindParkingTest extends AppTest {

    /**
     * Sets up a signed-up user with location granted and GPS on, then launches and follows through
     * to the main screen.
     */
    private MainActivity_ launchedWithLocation() throws Exception {
        signedUp("My car");
        grantLocation();
        gps(true);
        return (MainActivity_) Host.launch();
    }

    @Test
    public void findParkingInLondonMarksTheFreeLotsNearTheUser() throws Exception {
        MainActivity_ main = launchedWithLocation();
        at(51.4941, -0.1396, "Vincent Street", "London");
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_btn).getVisibility());

        main.findViewById(R.id.find_btn).performClick();
        // Mode 2 selects finding parking on the map.
        Intent find = waitForScreen(MapsActivity_.class);
        assertEquals(2, find.getIntExtra("mode", 0));
        MapsActivity_ maps = (MapsActivity_) Host.start(find);
        // The cache first holds all five kept lots. The position is delivered only afterwards, so
        // the later drop to two shows the narrowing ran on that position.
        Host.waitFor(() -> Ref.LOTS_CACHE.size() == 5);
        at(51.4941, -0.1396, "Vincent Street", "London");
        final GoogleMap map = ReflectionHelpers.getField(maps, "map");
        Host.waitFor(() -> map.getMarkers().size() > 1);

        // Markers are keyed by title, so duplicate markers would merge here; the count at the end
        // is what checks for duplicates.
        TreeMap<String, String> lots = new TreeMap<>();
        for (Marker marker : map.getMarkers()) {
            lots.put(marker.getTitle(), marker.getSnippet());
        }
        assertEquals(new HashSet<>(Arrays.asList("You are here", "Vincent Square, London", "Horseferry Road, London")),
                lots.keySet());
        // The snippet holds free and total bays, then the bay type, then the maximum stay, which
        // is an empty line for Horseferry Road.
        assertEquals("3 free of 10 bays\nPay & Display Bay\nMax stay: 4 hours", lots.get("Vincent Square, London"));
        assertEquals("2 free of 8 bays\npaid-for\n", lots.get("Horseferry Road, London"));

        // Leaving and coming back asks for the location and the lots again, and marks nothing twice.
        Host.waitFor(() -> Ref.LOTS_CACHE.size() == 2);
        // Pause and resume reload the lots and ask for the position again. The final count of 3,
        // the user plus two lots, shows that old markers were not kept beside new ones.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(maps);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(maps);
        Host.waitFor(() -> Ref.LOTS_CACHE.size() == 5);
        at(51.4941, -0.1396, "Vincent Street", "London");
        Host.waitFor(() -> Ref.LOTS_CACHE.size() == 2);
        Host.idle();
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void theFindButtonShowsOnlyInLondon() throws Exception {
        MainActivity_ main = launchedWithLocation();
        at(53.4808, -2.2426, "Market Street", "Manchester");
        assertEquals(View.GONE, main.findViewById(R.id.find_btn).getVisibility());
    }

    @Test
    public void theFindButtonHidesWhereTheGeocoderFindsNoAddress() throws Exception {
        MainActivity_ main = launchedWithLocation();
        at(51.4941, -0.1396, "Vincent Street", "London");
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_btn).getVisibility());

        // Back from another screen, the check runs again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // Stop and start rerun the London check. Idling lets that check ask for a position before
        // one without an address is delivered.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        Host.idle();
        at(51.4941, -0.1396, null, null);
        assertEquals(View.GONE, main.findViewById(R.id.find_btn).getVisibility());
    }

    /** Lots with a rejected bay type or no free bays are dropped; the coordinate form keeps 1 km. */
    @Test
    public void lotsAreKeptWithAnAcceptedBayTypeAndFreeBays() throws Exception {
        // The near form keeps two of the five lots.
        assertEquals(new HashSet<>(Arrays.asList(1001, 1004, 1005, 2001, 2003)), codes(new BusinessLayer().getParkingLots()));
        assertEquals(new HashSet<>(Arrays.asList(1001, 1004)),
                codes(new BusinessLayer().getNearParkingLots(new Location(51.4941, -0.1396))));
    }

    /**
     * Asserts that each lot has free bays while collecting codes into a set, so repeated codes
     * collapse.
     */
    private static Set<Integer> codes(List<ParkingLot> lots) {
        Set<Integer> codes = new HashSet<>();
        for (ParkingLot lot : lots) {
            assertTrue(lot.free > 0);
            codes.add(lot.lotCode);
        }
        return codes;
    }

    @Test
    public void aRefusedKeyShowsTheResponseErrorAndNoServerTheConnectionError() throws Exception {
        signedUp("My car");
        gps(true);
        // Cons fields are static and assignable, so the next map screen uses the changed key; a
        // refused key gives the "Response error" dialog.
        Cons.PARKRIGHT_API_KEY = "unknown-key";
        Host.start(new Intent(app, MapsActivity_.class).putExtra("mode", 2));
        Host.waitFor(() -> dialog() != null && "Response error".equals(dialog().getTitleText()));

        // With nothing answering at this address, the dialog title becomes "Connection error"
        // instead.
        Cons.PARKRIGHT_BASE_URL = "http://127.0.0.1:1/smartlot/v1/";
        Host.start(new Intent(app, MapsActivity_.class).putExtra("mode", 2));
        Host.waitFor(() -> "Connection error".equals(dialog().getTitleText()));
    }
}
