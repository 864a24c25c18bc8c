/*
 * Checks the saved-parkings screen and the map fragment's modes against data written to the
 * backend before launch. Each test signs a user up, writes spots or cars through the helpers
 * below, opens a screen, and reads the result from views, from the markers of the fragment's
 * GoogleMap, or from the backend. mapOf must come before any marker check, because it waits until
 * the fragment's private map field is set. titles then gives the marker titles in map order. The
 * first test also follows the whole path from a list tap to the map and back.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cysato.app.activities.MainActivity_;
import com.cysato.app.activities.SavedActivity_;
import com.cysato.app.fragments.MapsFragment_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The saved spots of the active car, and the map fragment's modes. */
public class PastParkingsTest extends AppTest {

    /**
     * Stores the map that parked() returns under car-park/<car>/<timestamp>, so the timestamp is
     * also the key. Every spot has longitude -0.13 and differs only by latitude, address and time.
     */
    private void saved(String car, String address, long timestamp, double latitude) {
        Map<String, Object> spot = parked(car, latitude, -0.13, address, timestamp);
        set("car-park/" + car + "/" + timestamp, spot);
    }

    /**
     * Polls by reflection until the fragment's private map field is non-null. The one-element
     * array lets the lambda hand the value out, since a lambda can capture only effectively final
     * locals.
     */
    private static GoogleMap mapOf(Fragment fragment) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        Host.waitFor(() -> (map[0] = ReflectionHelpers.getField(fragment, "map")) != null);
        return map[0];
    }

    /**
     * Keeps the order that getMarkers returns, so the assertions check marker order as well as
     * titles.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void pastParkingsListNewestFirstAndShowOnTheMap() throws Exception {
        String car = signedUp("My car").get(0);
        // The spots are written out of time order (1, 3, then 2 million ms), so the list order has
        // to come from the timestamps, not from insertion order.
        saved(car, "1 Old Street", 1000000L, 51.51);
        saved(car, "", 3000000L, 51.53);
        saved(car, "2 Middle Street", 2000000L, 51.52);
        MainActivity_ main = (MainActivity_) Host.launch();
        main.findViewById(R.id.btn_past_parking).performClick();
        SavedActivity_ saved = (SavedActivity_) Host.follow(main);
        Host.idle();

        RecyclerView list = (RecyclerView) saved.findViewById(R.id.locations_list);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.UK);
        // Newest first: 3000000 comes first, and its empty address shows as Unknown location; then
        // come 2000000 and 1000000. Each row gives its address and then its time in the UK-locale
        // pattern, in the default time zone.
        assertEquals(Arrays.asList("Unknown location", format.format(new Date(3000000L)),
                "2 Middle Street", format.format(new Date(2000000L)),
                "1 Old Street", format.format(new Date(1000000L))), Host.texts(list));

        // Child 1 is the second row, the 2 Middle Street spot; a point 5 px inside its top-left
        // corner lands on it.
        View second = list.getChildAt(1);
        float x = second.getX() + 5;
        float y = second.getY() + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
        Fragment shown = saved.getSupportFragmentManager().findFragmentById(R.id.saved_container);
        assertTrue(shown instanceof MapsFragment_);
        GoogleMap map = mapOf(shown);
        // The tapped spot opens the map, whose first marker must have the address as its snippet
        // and latitude 51.52 within 1e-9.
        assertEquals("2 Middle Street", map.getMarkers().get(0).getSnippet());
        assertEquals(51.52, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // The listener is read while the fragment is still shown, so the same object can be
        // checked after back is pressed; the assertion requires the sensor manager to no longer
        // hold it.
        SensorEventListener orientation = ReflectionHelpers.getField(shown, "mSensorListener");
        saved.onBackPressed();
        Host.idle();
        assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(orientation));
    }

    @Test
    public void noSavedParkingsSaysSo() throws Exception {
        // There is a car but no saved spots, so the empty-list text must be visible.
        signedUp("My car");
        SavedActivity_ saved = (SavedActivity_) Host.start(new android.content.Intent(app, SavedActivity_.class));
        Host.idle();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_saved_locations_txt).getVisibility());
    }

    @Test
    public void withNoActiveCarThereAreNoSavedParkings() throws Exception {
        // Without an active car, the screen shows the same empty-list text as it does when there
        // are no spots.
        signedUpWithNoOwnCar();
        SavedActivity_ saved = (SavedActivity_) Host.start(new android.content.Intent(app, SavedActivity_.class));
        Host.idle();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_saved_locations_txt).getVisibility());
    }

    /** Mode 3 marks the last parkings of the user's cars, titled by owner, and the user's own. */
    @Test
    public void theMapOfCarsMarksEachCarsLastParkingByOwner() throws Exception {
        List<String> cars = signedUp("My car");
        // A second car, owned by OTHER_UID, is listed under the user's vehicles, and each car gets
        // a parking with its own position and time.
        Map<String, Object> shared = new HashMap<>();
        shared.put("name", "Ann's car");
        shared.put("owner", OTHER_UID);
        set("users/" + UID + "/vehicles/shared-car", shared);
        parked(cars.get(0), 51.49, -0.14, "Here", 1000L);
        parked("shared-car", 51.50, -0.12, "There", 2000L);
        grantLocation();
        gps(true);
        MainActivity_ main = (MainActivity_) Host.launch();

        // Mode 3 is chosen through the fragment's arguments; the fragment replaces the main
        // container under the tag string shown.
        MapsFragment_ maps = new MapsFragment_();
        Bundle args = new Bundle();
        args.putInt("mode", 3);
        maps.setArguments(args);
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, maps, "com.cysato.app.views.MapsFragment").commit();
        Host.idle();
        GoogleMap map = mapOf(maps);
        // The location fix is given only once the map exists, and the test then waits until all
        // four markers are present.
        at(51.4941, -0.1396, "Vincent Street", "London");
        Host.waitFor(() -> map.getMarkers().size() == 4);
        // Markers come in this order: the location marker, then UID, OTHER_UID and UID again. The
        // camera zoom must be exactly 5.
        assertEquals(Arrays.asList("You are here", UID, OTHER_UID, UID), titles(map));
        assertEquals(5f, map.getCameraPosition().zoom, 0);
    }

    /** Mode 2 marks the free lots near the user, as the find-parking screen does. */
    @Test
    public void theMapOfLotsMarksTheFreeLotsNearTheUser() throws Exception {
        signedUp("My car");
        grantLocation();
        gps(true);
        SavedActivity_ host = (SavedActivity_) Host.start(new android.content.Intent(app, SavedActivity_.class));
        MapsFragment_ maps = new MapsFragment_();
        Bundle args = new Bundle();
        args.putInt("mode", 2);
        maps.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.saved_container, maps).commit();
        Host.idle();
        GoogleMap map = mapOf(maps);
        // The lot cache must hold five lots before the location fix is given.
        Host.waitFor(() -> com.cysato.app.core.Ref.LOTS_CACHE.size() == 5);
        at(51.4941, -0.1396, "Vincent Street", "London");
        Host.waitFor(() -> titles(map).contains("Horseferry Road, London"));
        // Only two of the five cached lots get markers, placed after the location marker in this
        // order.
        assertEquals(Arrays.asList("You are here", "Vincent Square, London", "Horseferry Road, London"), titles(map));
    }
}
