/*
 * Shared setup for the app's Robolectric tests. install() starts LocalServers and grants
 * install-time permissions before each test. resetProcess() clears the app's statics, library
 * singletons, the geocoder answer and external-storage files afterwards, so no state carries into
 * the next test. The protected helpers write database records in the layouts the app reads, drive
 * the simulated location and geocoder, and read back screens, list rows, dialogs and database
 * values.
 */
package com.cysato.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.activities.MainActivity;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.digits.sdk.android.Digits;
import com.firebase.geofire.core.GeoHash;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import servers.LocalServers;

/**
 * Runs the app under Robolectric with the server replacements, a geocoder that answers with
 * {@link #address}, and clean process state for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.AddressGeocoder.class)
public abstract class AppTest {
    /**
     * Uids take the "+" and digits form that getEditedContacts gives phone numbers.
     */
    protected static final String UID = "+447700900001";
    protected static final String OTHER_UID = "+447700900002";

    protected final Application app = RuntimeEnvironment.getApplication();

    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list, the state after each reset, means no address for any position.
            return addresses;
        }
    }

    /** Install-time permissions are granted, as a device does for every install. */
    @Before
    public void install() throws Exception {
        LocalServers.start();
        // Network permissions only; location stays denied until a test calls grantLocation.
        grant(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Makes sure the directory exists, so the auth file can be written and listFiles() in
        // resetProcess does not return null.
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /** The app keeps its state in statics; each test starts from a fresh install. */
    @After
    public void resetProcess() {
        Core.INITIALIZED = false;
        Ref.FIRST_LAUNCH = true;
        Ref.EMAIL_SUBMITTED = false;
        Ref.NAME = null;
        Ref.TOKEN = null;
        Ref.LOTS_CACHE = new ArrayList<>();
        Ref.CARS_CACHE = new ArrayList<>();
        Ref.AUTO_PARKING = false;
        // Set through reflection by name, so renaming one of these fields makes this throw.
        for (String field : new String[]{"needToLaunchFragmentId", "needToResumeFragmentId", "drawerHeight"}) {
            ReflectionHelpers.setStaticField(MainActivity.class, field, 0);
        }
        // The open Hawk storage is closed before the static is cleared, so the next test opens a
        // fresh one.
        SQLiteOpenHelper storage = ReflectionHelpers.getStaticField(Hawk.class, "storage");
        if (storage != null) {
            storage.close();
        }
        ReflectionHelpers.setStaticField(Hawk.class, "storage", null);
        // Clearing these singletons makes the next getInstance() call build a new one.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        ReflectionHelpers.setStaticField(Digits.class, "instance", null);
        AddressGeocoder.addresses = new ArrayList<>();
        Host.reset();
        // Removes the auth file and anything else the app wrote to external storage.
        for (File file : Environment.getExternalStorageDirectory().listFiles()) {
            file.delete();
        }
    }

    /** A signed-up user with the records sign-up writes; the first car is the active one. */
    protected List<String> signedUp(String... carNames) {
        // signedUp("A", "B") pushes two keys, writes each car under vehicles/ and under the user's
        // own vehicles/, and makes A's key active; calling it with no names throws on keys.get(0).
        List<String> keys = new ArrayList<>();
        for (String carName : carNames) {
            // push() only makes a key locally; nothing is stored until set is called.
            String key = FirebaseDatabase.getInstance().getReference("vehicles").push().getKey();
            Map<String, Object> car = new HashMap<>();
            car.put("name", carName);
            car.put("owner", UID);
            set("vehicles/" + key, car);
            set("users/" + UID + "/vehicles/" + key, car);
            keys.add(key);
        }
        set("users/" + UID + "/active", keys.get(0));
        // The signed-in uid that the app's reads use, such as the users/<uid> paths in
        // LastParkingsProvider, set before Core.SAVE().
        Ref.NAME = UID;
        Ref.EMAIL_SUBMITTED = true;
        Core.SAVE();
        return keys;
    }

    /** A signed-up user whose only car is another user's, with no active car. */
    protected void signedUpWithNoOwnCar() {
        // Only the user's copy of the car gets OTHER_UID as owner; vehicles/<key> still names UID.
        String car = signedUp("Ann's car").get(0);
        set("users/" + UID + "/vehicles/" + car + "/owner", OTHER_UID);
        set("users/" + UID + "/active", null);
    }

    /** The car's last parking, written as parkCar writes it. */
    protected Map<String, Object> parked(String car, double latitude, double longitude, String address, long timestamp) {
        Map<String, Object> location = new HashMap<>();
        // g and l follow GeoFire's layout, and l is what toLastParking reads back as [latitude,
        // longitude].
        location.put("g", new GeoHash(latitude, longitude).getGeoHashString());
        location.put("l", Arrays.asList(latitude, longitude));
        Map<String, Object> parking = new HashMap<>();
        parking.put("timestamp", timestamp);
        parking.put("address", address);
        parking.put("location", location);
        set("last-car-park/" + car, parking);
        return parking;
    }

    /** Waits for the app to ask for the given screen, passing over the others it asks for. */
    protected static Intent waitForScreen(Class<?> screen) throws InterruptedException {
        // A one-element array, so the lambda can set the match.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            // Each poll drains queued screens until one matches or nextScreen() gives null, so the
            // screens before the match are dropped.
            for (Intent next; found[0] == null && (next = Host.nextScreen()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of each row of a list, as the list would show them. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds every row afresh, so all rows are read, not
            // only those on screen.
            rows.add(Host.texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return rows;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static SweetAlertDialog dialog() {
        // Idles first, so a dialog posted to the main looper is shown before the latest one is
        // taken.
        Host.idle();
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected void grantLocation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** The value at a database path, as a listener would get it. */
    protected Object value(String path) {
        final Object[] result = new Object[1];
        // onCancelled leaves the result null, so a failed read looks the same as an absent value.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Lets the listener run; a value not delivered by then also comes back as null.
        Host.idle();
        return result[0];
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    protected void gps(boolean on) {
        // Both providers switch together, so enabledProvider picks GPS when on and finds none when
        // off.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The device's position, and the address the geocoder gives for it; none for a null locality. */
    protected void at(double latitude, double longitude, String street, String locality) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, street);
        address.setLocality(locality);
        address.setCountryName("United Kingdom");
        AddressGeocoder.addresses = new ArrayList<>();
        // A null locality leaves the list empty, so the geocoder finds no address.
        if (locality != null) AddressGeocoder.addresses.add(address);
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // Wall-clock and elapsed times of now give the fix a current timestamp.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Lets the app handle the simulated fix before the test goes on.
        Host.idle();
    }
}
