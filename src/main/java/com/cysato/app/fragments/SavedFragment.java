/*
 * Lists the parking spots saved for the current user's active car and opens the tapped one on the
 * map through SavedActivity. init builds the tap detector and an empty list, loads the ad and
 * starts getFirebaseParkingData. That method reads users/<Ref.NAME>/active to find the car key,
 * then car-park/<key>, then a GeoFire location under each saved entry. When every lookup has
 * answered, initList either shows the empty-list text or calls setList to bind the RecyclerView to
 * savedLocations.
 */
package com.cysato.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysato.app.R;
import com.cysato.app.activities.SavedActivity;
import com.cysato.app.adapters.LocationAdapter;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.SavedLocation;
import com.cysato.app.util.UtilsHelper;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_saved)
public class SavedFragment extends Fragment {

    private static final String TAG = SavedFragment.class.getSimpleName();

    private GestureDetector gestureDetector;
    private LinearLayoutManager layoutManager;
    private LocationAdapter adapter;
    /**
     * Filled by the GeoFire callbacks in the order they arrive, not snapshot order, and shared
     * with the adapter; row ids index into it.
     */
    private List<SavedLocation> savedLocations;
    private Context context;

    @ViewById(R.id.no_saved_locations_txt)
    protected TextView noSavedLocationsTxt;
    @ViewById(R.id.locations_list)
    protected RecyclerView locationList;
    @ViewById(R.id.ad)
    protected AdView ad;

    private Dialog dialog;

    @AfterViews
    protected void init() {
        // Recognises taps only: onSingleTapUp returns true, so onTouchEvent reports true when a
        // tap lifts and not during drags or scrolls.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector
                .SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        savedLocations = new ArrayList<>();
        ad.loadAd(new AdRequest.Builder().build());
        getFirebaseParkingData();
    }

    private void setList() {
        layoutManager = new LinearLayoutManager(getActivity());
        locationList.setLayoutManager(layoutManager);
        locationList.setHasFixedSize(true);
        locationList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The row's id_txt text is parsed as an index into savedLocations, so the adapter
                // must write each row's position there; text that is not a number throws
                // NumberFormatException. Returning true consumes the tap.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && gestureDetector.onTouchEvent(e)) {
                    int id = Integer.valueOf(((TextView) childView.findViewById(R.id.id_txt)).getText()
                            .toString());

                    SavedLocation savedLocation = savedLocations.get(id);
                    // The host must be SavedActivity, or this cast throws ClassCastException.
                    SavedActivity activity = (SavedActivity) getActivity();
                    activity.showSavedLocationOnMap(savedLocation);
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        adapter = new LocationAdapter(getActivity(), savedLocations);
        locationList.setAdapter(adapter);
    }

    private void getFirebaseParkingData() {
        // Each exit path below dismisses this dialog: no active car, either cancelled read, a
        // failed lookup, or the last lookup answering.
        dialog = UtilsHelper.createProgressDialog(getActivity());
        final FirebaseDatabase db = FirebaseDatabase.getInstance();

        final DatabaseReference activeCar = db.getReference("users").child(Ref.NAME)
                .child("active");
        // Each listener removes itself on its first callback, which turns it into a one-time read
        // instead of live updates.
        activeCar.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                activeCar.removeEventListener(this);
                // A non-string value here fails at the cast. With no active car yet there are no
                // saved parkings to list.
                final String carKey = (String) dataSnapshot.getValue();
                if (carKey == null) {
                    dialog.dismiss();
                    initList();
                    return;
                }

                // Saved parkings are stored per car, under the active car key.
                final DatabaseReference ref = db.getReference("car-park").child(carKey);
                ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        ref.removeEventListener(this);

                        // Counts down the pending GeoFire lookups; the list is shown once all have answered
                        final AtomicLong count = new AtomicLong(snapshot.getChildrenCount());
                        for (DataSnapshot parkingSnapshot : snapshot.getChildren()) {
                            final SavedLocation savedLocation = new SavedLocation();
                            // timestamp and address are read straight from the snapshot; a missing
                            // child gives null, and a value of another type fails at the cast.
                            savedLocation.timestamp = (Long) parkingSnapshot.child("timestamp").getValue();
                            savedLocation.address = (String) parkingSnapshot.child("address").getValue();

                            GeoFire geoFire = new GeoFire(parkingSnapshot.getRef());
                            geoFire.getLocation("location", new LocationCallback() {
                                @Override
                                public void onLocationResult(String key, GeoLocation location) {
                                    if (location != null) {
                                        savedLocation.location = location;
                                        savedLocations.add(savedLocation);
                                    }
                                    // Example: three saved entries start the count at 3; if two
                                    // locations resolve and one comes back null, the third answer
                                    // brings it to 0 and the list shows two rows.
                                    if (count.decrementAndGet() == 0) {
                                        dialog.dismiss();
                                        initList();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A failed lookup is left out but still counted down, so the
                                    // locations that did load are still listed.
                                    dialog.dismiss();
                                    System.err.println("There was an error getting the GeoFire " +
                                            "location: " + databaseError);
                                    if (count.decrementAndGet() == 0) {
                                        initList();
                                    }
                                }
                            });
                        }
                        // Covers a car with no saved entries: no lookups were started, so nothing
                        // else would close the dialog or show the empty text.
                        if (count.get() == 0) {
                            dialog.dismiss();
                            initList();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The RecyclerView is bound only when there is something to show; otherwise only the
     * empty-list text is visible.
     */
    private void initList() {
        if (savedLocations.size() > 0) {
            noSavedLocationsTxt.setVisibility(View.GONE);
            locationList.setVisibility(View.VISIBLE);
            setList();
        } else {
            noSavedLocationsTxt.setVisibility(View.VISIBLE);
            locationList.setVisibility(View.GONE);
        }
    }
}
