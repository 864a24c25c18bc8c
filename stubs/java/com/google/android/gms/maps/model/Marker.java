// Stand-in for the Google Maps Marker (Google Play services, not served).
package com.google.android.gms.maps.model;

import android.view.View;

public class Marker {
    private final View mapView;
    private final String title;
    private final String snippet;
    private final int iconResource;
    private LatLng position;
    private float rotation;
    private boolean visible = true;

    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        this.title = options.title;
        this.snippet = options.snippet;
        this.iconResource = options.icon == null ? 0 : options.icon.resourceId;
        this.position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getIconResource() {
        return iconResource;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    /**
     * The rotation is only stored and has no getter, while Google Maps' Marker offers getRotation.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }
}
