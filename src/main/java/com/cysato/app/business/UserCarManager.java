/*
 * Makes sure the signed-in user has an active vehicle before dependent code runs. prepareCar reads
 * the user's active key once, then reads the user's vehicles once. If the key names an existing
 * vehicle, or an owned vehicle can be made active, it sets dataReady and calls carExists.
 * dataReady is shared through the single lazily created instance that getManager returns.
 */
package com.cysato.app.business;

import com.cysato.app.core.Ref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class UserCarManager {
    public interface DataInterface{
        void carExists();
    }

    private static UserCarManager manager;
    private boolean dataReady;

    public static UserCarManager getManager(){
        if(manager == null) manager = new UserCarManager();
        return manager;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }


    public void prepareCar(final UserCarManager.DataInterface callback){
        final FirebaseDatabase db = FirebaseDatabase.getInstance();
        final DatabaseReference activeCarRef = db.getReference("users").child(Ref.NAME).child("active");
        activeCarRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the listener on its first callback makes this read one-shot, so later
                // database changes do not fire it again; the vehicles read below does the same.
                activeCarRef.removeEventListener(this);
                // This key may be null when none is stored; then no vehicle key matches and the
                // owner search below runs.
                final String  activeCarKey = (String)dataSnapshot.getValue();

                final DatabaseReference carsRef = db.getReference("users").child(Ref.NAME).child("vehicles");

                carsRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        carsRef.removeEventListener(this);

                        for (DataSnapshot car : dataSnapshot.getChildren()) {
                            if(car.getKey().equals(activeCarKey)) {
                                callback.carExists();
                                dataReady = true;
                                return;
                            }
                        }
                        // No active car found: make an owned car the active one.
                        for (DataSnapshot car : dataSnapshot.getChildren()) {
                            // Picks the first vehicle, in snapshot order, whose owner equals
                            // Ref.NAME and writes its key as active. If none matches, the method
                            // ends without calling the callback or setting dataReady.
                            if(Ref.NAME.equals(car.child("owner").getValue())){
                                db.getReference("users").child(Ref.NAME).child("active").setValue(car.getKey());
                                dataReady = true;
                                callback.carExists();
                                return;
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            // A cancelled read also ends without calling the callback.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }
}
