/*
 * Declares a route request between two map coordinates, with the result delivered to a
 * RouteCallback.
 */
package com.cysato.app.models.managers.interfaces;

import com.cysato.app.interfaces.callbacks.RouteCallback;
import com.google.android.gms.maps.model.LatLng;

public interface RouteManager {
    void requestRoute(LatLng latLngFrom, LatLng latLngTo, RouteCallback callback);
}
