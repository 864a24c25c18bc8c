/*
 * LocationManagerImpl.checkIfUserInLondon reports its yes or no answer through this callback.
 */
package com.cysato.app.interfaces.callbacks;

public interface IsUserInLondonCallback {
    void userLocationDetected(boolean isUserInLondon);
}
