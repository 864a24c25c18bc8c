/*
 * Sets up process-wide services once and moves the shared Ref state in and out of the encrypted
 * Hawk store, and also offers permission, connectivity and navigation helpers. INIT configures
 * logging, builds Hawk if needed, starts the ads SDK and then calls LOAD, so LOAD and SAVE rely on
 * Hawk being built first. LOAD copies stored values into Ref and falls back to SAVE when reading
 * fails, and SAVE writes the persisted Ref fields back.
 */
package com.cysato.app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import com.cysato.app.R;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.ParkingLot;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class Core {
    public static boolean INITIALIZED = false;

    public static void INIT(Context context){
        // The flag is set only after every step below succeeds, so if any step throws, the next
        // call runs the whole setup again.
        if (!INITIALIZED){
            Logger.init("DEBUG").hideThreadInfo();
            // Hawk may already have been built by an earlier call in the process, so it is built
            // here only when it is not; values are stored encrypted in SQLite.
            if (!Hawk.isBuilt()) {
                Hawk.init(context)
                        .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
                        .setStorage(HawkBuilder.newSqliteStorage(context))
                        .setLogLevel(LogLevel.FULL)
                        .build();
            }

            MobileAds.initialize(context.getApplicationContext(),
                    context.getString(R.string.admob_publish_key));

            // LOAD must follow the Hawk setup above, since every read goes through Hawk.
            LOAD();

        INITIALIZED = true;
        }
    }

    public static void LOAD(){
        try {
            // Reads run in this order, and a failure stops the rest, leaving later Ref fields at
            // their current values. A missing boolean comes back as null and throws
            // NullPointerException when unboxed into the primitive field, which on a first run
            // leads to the catch below.
            Ref.FIRST_LAUNCH = Hawk.get(Cons.FIRST_LAUNCH_KEY);
            Ref.EMAIL_SUBMITTED = Hawk.get(Cons.EMAIL_SUBMITTED_KEY);
            Ref.NAME = Hawk.get(Cons.NAME_KEY);
            String cache = Hawk.get(Cons.LOTS_CACHE_KEY);

            // The anonymous TypeToken subclass keeps the List<ParkingLot> element type, so Gson
            // builds ParkingLot objects rather than generic maps.
            Type type = new TypeToken<List<ParkingLot>>() {
            }.getType();
            Ref.LOTS_CACHE = new Gson().fromJson(cache, type);
            Ref.TOKEN = Hawk.get(Cons.TOKEN_KEY);

            Ref.AUTO_PARKING = Hawk.get(Cons.AUTO_PARKING_KEY);
        } catch (NullPointerException nullPointer){
            // Writes the current Ref values, which on a first run are Ref's defaults, so that the
            // next LOAD finds every key.
            SAVE();
        } catch (Exception e){
            e.printStackTrace();
            SAVE();
        }
    }

    public static void SAVE(){
        Hawk.put(Cons.FIRST_LAUNCH_KEY, Ref.FIRST_LAUNCH);
        Hawk.put(Cons.EMAIL_SUBMITTED_KEY, Ref.EMAIL_SUBMITTED);
        Hawk.put(Cons.NAME_KEY, Ref.NAME);
        Hawk.put(Cons.TOKEN_KEY, Ref.TOKEN);
        // The lot cache is turned into a JSON string before storing, matching how LOAD parses it
        // back; CARS_CACHE is not saved here.
        String cache = new Gson().toJson(Ref.LOTS_CACHE);
        Hawk.put(Cons.LOTS_CACHE_KEY, cache);
        Hawk.put(Cons.AUTO_PARKING_KEY, Ref.AUTO_PARKING);
    }

    /**
     * Returns true only when all four permissions are granted; a single missing one, for example
     * fine location, makes it false.
     */
    public static boolean CHECK_PERMISSIONS(Activity activity, Context context) {
        int internetPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        int networkState = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        int fineLoc = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLoc = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (internetPermission == PackageManager.PERMISSION_GRANTED && networkState == PackageManager.PERMISSION_GRANTED && fineLoc == PackageManager.PERMISSION_GRANTED && coarseLoc == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    public static boolean CHECK_NETWORK(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * For latitude 51.5 and longitude -0.12 the URI becomes google.navigation:q=51.5,-0.12&mode=w.
     * Setting the package limits the intent to the maps app; if no installed app with that package
     * handles it, startActivity throws ActivityNotFoundException.
     */
    public static void LAUNCH_DIRECTIONS(Context context, Location currentLocation){
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + currentLocation.latitude + "," + currentLocation.longitude +"&mode=w");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }
}
