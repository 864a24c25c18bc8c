/*
 * Declares the parking data operations the presenters call: fetching and subscribing to vehicle
 * data through a DataObtainedCallback, and changing cars by switching the active one, parking,
 * renaming, sharing, adding, deleting and taking one from parking.
 */
package com.cysato.app.models.managers.interfaces;

import com.cysato.app.datatypes.Location;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.callbacks.FirebaseCallback;

public interface ParkingManager {
    /**
     * The presenters pass the same callback instance here that they gave to subscribeToUpdates.
     */
    void unsubscribeFromUpdates(DataObtainedCallback callback);
    void subscribeToUpdates(DataObtainedCallback callback);
    void requestData(DataObtainedCallback callback);
    void changeActiveCarInFirebase(String key);
    void parkCar(Location location, FirebaseCallback firebaseCallback);
    void renameCar(String carKeyInDatabase, String newCarName);
    void shareCar(String contact);
    void addCar(String carName);
    void deleteCar(String key);

    void takeCarFromParking();

}
