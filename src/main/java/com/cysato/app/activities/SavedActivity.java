/*
 * Hosts a list of saved locations and can swap it for a map of one of them. init puts the
 * saved-locations fragment in the container unless one with its tag already exists.
 * showSavedLocationOnMap replaces it with a maps fragment in load mode and adds the swap to the
 * back stack, so Back returns to the list.
 */
package com.cysato.app.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.cysato.app.R;
import com.cysato.app.core.Cons;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.SavedLocation;
import com.cysato.app.fragments.MapsFragment_;
import com.cysato.app.fragments.SavedFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_saved)
public class SavedActivity extends AppCompatActivity {

    private final static String TAG = "SavedActivity";

    private static final String SAVED_FRAGMENT_TAG = "com.cysato.app.views.SavedActivity.SavedFragment";
    private static final String MAPS_FRAGMENT_TAG = "com.cysato.app.views.SavedActivity.MapsFragment";

    @AfterViews
    protected void init() {
        showSavedLocation();
    }

    /**
     * Copies the saved location's coordinates and address into a new Location. It is passed with
     * the mode as fragment arguments, under the same keys MapsActivity reads from its intent.
     */
    public void showSavedLocationOnMap(SavedLocation savedLocation){
        FragmentManager fragmentManager = getSupportFragmentManager();
        MapsFragment_ mapsFragment = new MapsFragment_();
        Bundle args = new Bundle();
        args.putInt(Cons.MODE_KEY, Cons.MAPS_MODE_LOAD_PARKING);
        args.putSerializable(Cons.LOCATION_KEY, new Location(savedLocation.location.latitude, savedLocation.location.longitude, savedLocation.address));
        mapsFragment.setArguments(args);

        fragmentManager.beginTransaction().replace(R.id.saved_container, mapsFragment, MAPS_FRAGMENT_TAG).addToBackStack(null).commit();
    }

    private void showSavedLocation(){
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looked up by tag, so an existing fragment is kept instead of being replaced by a second
        // copy.
        SavedFragment_ savedFragment = (SavedFragment_) fragmentManager.findFragmentByTag(SAVED_FRAGMENT_TAG);
        if (savedFragment == null) {
            savedFragment = new SavedFragment_();

            fragmentManager.beginTransaction().replace(R.id.saved_container, savedFragment, SAVED_FRAGMENT_TAG).commit();
        }
    }
}
