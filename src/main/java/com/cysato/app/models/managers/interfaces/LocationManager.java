/*
 * Declares a one-shot location request and a check whether the user is in London, each answered
 * through a callback.
 */
package com.cysato.app.models.managers.interfaces;

import com.cysato.app.interfaces.callbacks.IsUserInLondonCallback;
import com.cysato.app.util.SingleShotLocationProvider;

public interface LocationManager {
    void requestUpdateLocation(SingleShotLocationProvider.LocationCallback locationCallback);
    void checkIfUserInLondon(IsUserInLondonCallback userInLondonCallback);
}
