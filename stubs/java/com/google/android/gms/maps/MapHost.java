// Part of the Google Maps stand-in (Google Play services, not served): what both map fragments
// share. The map is made with the fragment's view; getMapAsync answers once that view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class MapHost {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    View createView(Context context) {
        map = new GoogleMap(context);
        return map.view;
    }

    void viewCreated() {
        for (OnMapReadyCallback callback : pending) {
            map.deliverWhenReady(callback);
        }
        pending.clear();
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            map.deliverWhenReady(callback);
        }
    }
}
