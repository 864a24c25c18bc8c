// Stand-in for the Google Maps Projection (Google Play services, not served): a flat projection,
// 256 * 2^zoom pixels per 360 degrees, centred on the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        // Latitude maps linearly here, unlike Google Maps' Mercator projection.
        this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
