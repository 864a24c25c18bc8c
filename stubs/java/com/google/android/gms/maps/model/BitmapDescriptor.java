// Stand-in for the Google Maps BitmapDescriptor (Google Play services, not served).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
