// Stand-in for Google Play services' activity recognition (a device service, not served): it
// accepts and removes update requests; no detection runs here.
package com.google.android.gms.location;

public class ActivityRecognition {
    public static final Object API = new Object();
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
