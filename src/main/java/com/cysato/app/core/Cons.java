/*
 * Holds app-wide constants: key-value store keys, map zoom levels, integer mode codes, server
 * settings, accepted bay types and activity-recognition settings, plus one helper that maps
 * detected activity types to the app's own activity codes. Most members are final. The rest can be
 * reassigned at run time, and every reader sees the new value: SAVED_LOCATIONS_LIMIT, the API key,
 * the server addresses, the site codes and the bay type list.
 */
package com.cysato.app.core;

import com.google.android.gms.location.DetectedActivity;

public class Cons {
    public static final boolean DEBUG_MODE = false;
    public static final boolean PARKING_ENABLED = true;

    public static int SAVED_LOCATIONS_LIMIT = 10;
    public static final float MAP_MIN_ZOOM = 5f;
    public static final float DEF_MAP_MIN_ZOOM = 15f;
    public static final float DEF_MAP_ZOOM = 17f;

    /**
     * FIRST_LAUNCH, EMAIL_SUBMITTED, NAME and TOKEN keys are where Core.LOAD and Core.SAVE keep
     * the matching Ref fields; changing one of these strings leaves values already stored under
     * the old key unread.
     */
    public static final String FIRST_LAUNCH_KEY = "first_launch";
    public static final String EMAIL_SUBMITTED_KEY = "email_submitted";
    public static final String SAVED_LOCATIONS_KEY = "past_locations";
    public static final String NAME_KEY = "name_key";
    public static final String TOKEN_KEY = "token_key";

    /**
     * Core stores the lot cache under this key as a single JSON string, and AUTO_PARKING as a
     * boolean.
     */
    public static final String LOTS_CACHE_KEY = "lots_cache_key";
    public static final String AUTO_PARKING_KEY = "auto_parking_key";

    public static final int AUTO_PARK_NOTIFICATION_ID = 578;

    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";


    public static final String PARKED_KEY = "parked";

    public static final String MODE_KEY = "mode";
    // Mode keys
    public static final int MAPS_MODE_LOAD_PARKING = 1;
    public static final int MAPS_MODE_SEARCH_PARKING = 2;
    public static final int MAPS_MODE_SEARCH_CAR = 3;

    /**
     * Car mode codes reuse the values 1 to 3 of the maps mode codes, so a mode value only has
     * meaning once it is known which of the two groups it came from.
     */
    public static final int CAR_MODE_SAVE_PARKING = 1;
    public static final int CAR_MODE_LOAD_PARKING = 2;
    public static final int CAR_MODE_TRANSIT = 3;


    public static String PARKRIGHT_API_KEY = "YOUR_PARKRIGHT_API_KEY";
    // Server addresses; not final, so a run can point them at other servers.
    public static String PARKRIGHT_BASE_URL = "https://api.parkright.io/smartlot/v1/";
    public static String AUTH_URL = "https://functions.vehicle-app.example/auth";
    public static String RESTORE_AUTH_URL = "https://restore.vehicle-app.example/prod/auth";
    public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    public static String WESTMINSTER_CITY_COUNCIL_SITECODE = "UKLCYWC01";
    public static String CAMDEN_TRIAL_SITECODE = "UKLCYCC01";

    public static String[] ACCEPTED_BAYTYPES = {"Pay by Phone Only Bay", "Pay & Display Bay", "Pay & Display and Pay by Phone Bay", "free", "paid-for", "paid-for & permit holders", "paid-for & resident permit holders"};

    public static final String BROADCAST_ACTION = "com.google.android.gms.location.activityrecognition.BROADCAST_ACTION";
    public static final int ACTIVITY_MODE_VEHICLE = 1;
    public static final int ACTIVITY_MODE_ON_FOOT = 2;
    public static final int ACTIVITY_MODE_OTHER = 6456;
    public static final String PACKAGE_NAME = "com.google.android.gms.location.activityrecognition";
    public static final int ACTIVITY_DETECTION_DURATION = 60 * 1000; //60 seconds
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 0;
    public static final String ACTIVITY_EXTRA = PACKAGE_NAME + ".ACTIVITY_EXTRA";
    public static final String LOCATION_KEY = "location";

    /**
     * Maps a DetectedActivity type to one of three app codes: IN_VEHICLE gives
     * ACTIVITY_MODE_VEHICLE (1), ON_FOOT gives ACTIVITY_MODE_ON_FOOT (2), and any other type, such
     * as STILL or an unknown value, falls to ACTIVITY_MODE_OTHER.
     */
    public static int getActivityInt(int neededActivity) {
        switch (neededActivity) {
            case DetectedActivity.IN_VEHICLE:
                return ACTIVITY_MODE_VEHICLE;
            case DetectedActivity.ON_FOOT:
                return ACTIVITY_MODE_ON_FOOT;
            default:
                return ACTIVITY_MODE_OTHER;
        }
    }
}
