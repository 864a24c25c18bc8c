/*
 * Delivers either a polyline ready to draw on a map or an error message string.
 */
package com.cysato.app.interfaces.callbacks;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RouteCallback {
    void successResponse(PolylineOptions polylineOptions);

    void error(String errorMsg);
}
