/*
 * Loads last-parking records from the Realtime Database for the signed-in user, whose uid is
 * Ref.NAME. Each public method chains two single-value reads, first a path under users/<uid>, then
 * last-car-park, and reports through its own callback interface. A cancelled read at either step
 * is reported the same way as finding nothing. toLastParking turns one raw entry into a
 * LastParking.
 */
package com.cysato.app.util;

import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.LastParking;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the last parking spots of the user's cars from "last-car-park", where parkCar writes them.
 */
public class LastParkingsProvider {

    /**
     * Exactly one of these methods is called per request.
     */
    public interface LastParkingsCallback {
        void onCarsAvailable(List<LastParking> lastParkings);

        void onCarsListEmpty();
    }

    /**
     * Exactly one of these methods is called per request; noLastLocation also covers a missing
     * active car and a failed read.
     */
    public interface LastUserParkingCallback {
        void onLastLocation(LastParking lastLocation);

        void noLastLocation();
    }

    /**
     * One entry per car of the user that has a last parking, titled by the car's owner.
     */
    public static void getFirebaseLastParkingsData(final LastParkingsCallback callback) {
        final FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("users").child(Ref.NAME).child("vehicles").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot cars) {
                // The whole last-car-park node is read once and matched against the user's car
                // keys, instead of one read per car.
                db.getReference("last-car-park").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot parkings) {
                        List<LastParking> lastParkings = new ArrayList<>();
                        // Results follow the order of the user's vehicles children, and cars with
                        // no parking entry are left out, so two cars of which one is parked give a
                        // one-item list.
                        for (DataSnapshot car : cars.getChildren()) {
                            DataSnapshot parking = parkings.child(car.getKey());
                            if (parking.getValue() != null) {
                                // uid is the car's owner, which can be another user than the
                                // signed-in one.
                                lastParkings.add(toLastParking(parking, (String) car.child("owner").getValue()));
                            }
                        }
                        if (lastParkings.isEmpty()) {
                            callback.onCarsListEmpty();
                        } else {
                            callback.onCarsAvailable(lastParkings);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onCarsListEmpty();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onCarsListEmpty();
            }
        });
    }

    /**
     * The last parking of the user's active car.
     */
    public static void getLastUserLocation(final LastUserParkingCallback callback) {
        final FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("users").child(Ref.NAME).child("active").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot active) {
                // No active car means the second read is never made.
                if (active.getValue() == null) {
                    callback.noLastLocation();
                    return;
                }
                db.getReference("last-car-park").child((String) active.getValue()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot parking) {
                        if (parking.getValue() == null) {
                            callback.noLastLocation();
                        } else {
                            // Titled with the signed-in user's uid, not the car's owner.
                            callback.onLastLocation(toLastParking(parking, Ref.NAME));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.noLastLocation();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.noLastLocation();
            }
        });
    }

    /**
     * Reads a parking entry in the layout parkCar writes: timestamp, address and GeoFire's "l".
     */
    private static LastParking toLastParking(DataSnapshot parking, String uid) {
        LastParking lastParking = new LastParking();
        lastParking.uid = uid;
        lastParking.address = (String) parking.child("address").getValue();
        // Whole numbers come back from the database as Long, hence the cast to Long rather than
        // Integer.
        lastParking.timestamp = (Long) parking.child("timestamp").getValue();
        // l holds [latitude, longitude], the layout AppTest.parked also writes; going through
        // Number accepts both Long and Double values, and an entry without l throws here inside
        // the listener.
        List<?> coordinates = (List<?>) parking.child("location").child("l").getValue();
        lastParking.location = new GeoLocation(((Number) coordinates.get(0)).doubleValue(),
                ((Number) coordinates.get(1)).doubleValue());
        return lastParking;
    }
}
