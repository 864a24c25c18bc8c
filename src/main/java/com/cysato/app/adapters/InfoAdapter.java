/*
 * Fills the inner part of marker popups on a Google map: one layout is inflated once and refilled
 * with the marker's title and snippet each time a popup opens.
 */
package com.cysato.app.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cysato.app.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Adapter for the custom popup.
 */

public class InfoAdapter implements GoogleMap.InfoWindowAdapter {
    private final View view;

    public InfoAdapter(Activity activity) {
        view = activity.getLayoutInflater().inflate(R.layout.info_maps, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView title = (TextView) view.findViewById(R.id.title_lbl);
        title.setText(marker.getTitle());
        TextView tvSnippet = (TextView) view.findViewById(R.id.content_lbl);
        tvSnippet.setText(marker.getSnippet());
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, so the map asks getInfoContents for the
        // inner view.
        return null;
    }

}
