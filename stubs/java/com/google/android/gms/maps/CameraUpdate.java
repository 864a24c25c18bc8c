// Stand-in for the Google Maps CameraUpdate (Google Play services, not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Bounds are fitted into the map view less the padding on each side. */
    void apply(GoogleMap map) {
        if (bounds == null) {
            map.setCamera(target, zoom);
            return;
        }
        double width = Math.max(1, map.view.getWidth() - 2 * padding);
        // An unsized view counts as one pixel here; Google Maps throws for newLatLngBounds on a
        // map without a size.
        double height = Math.max(1, map.view.getHeight() - 2 * padding);
        double lngSpan = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude);
        double latSpan = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude);
        double fit = Math.min(width / lngSpan, height / latSpan) * 360 / 256;
        map.setCamera(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2), (float) (Math.log(fit) / Math.log(2)));
    }
}
