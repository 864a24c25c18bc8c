/*
 * Runs the app's main screen. It first sends the user to the no-internet or sign-up screen when
 * needed, then swaps the main, contacts and manage-vehicles fragments in one container and builds
 * a navigation drawer whose account header lists the user's cars. A presenter is attached in
 * onStart and detached in onStop, and it delivers car data through dataReceived and dataUpdated.
 * The first delivery after a start builds the drawer; later ones rebuild the header only when the
 * car list or the active car changed. Permission results are passed on to the fragments, and
 * broadcasts from the messaging service are shown as dialogs while a receiver is registered.
 */
package com.cysato.app.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.Location;
import com.cysato.app.fragments.ContactsFragment;
import com.cysato.app.fragments.ContactsFragment_;
import com.cysato.app.fragments.MainFragment;
import com.cysato.app.fragments.MainFragment_;
import com.cysato.app.fragments.ManageVehiclesFragment_;
import com.cysato.app.fragments.MapsFragment;
import com.cysato.app.fragments.MapsFragment_;
import com.cysato.app.interfaces.view.MainActivityView;
import com.cysato.app.presenters.MainActivityPresenter;
import com.cysato.app.services.NannyMessagingService;
import com.cysato.app.util.UtilsHelper;
import com.github.tamir7.contacts.Contacts;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements  MainActivityView {
    
    private static final String TAG = "MainActivity";
    private static final String MAIN_ACTIVITY_TRANSACTION_TAG = "com.cysato.app.views.MainActivity.transaction";

    /**
     * Drawer item identifiers that the click listener in prepareDrawer compares against, so each
     * must stay distinct from the others and from MANAGE_CAR_ID.
     */
    private static final long LEGAL_ITEM_ID = 3L;
    private static final long HOME_ITEM_ID = 1L;
    private static final long MANAGE_SHARING_ITEM_ID = 2L;
    private static final String MAIN_FRAGMENT_TAG = "com.cysato.app.views.MainFragment";
    private static final String CONTACTS_FRAGMENT_TAG = "com.cysato.app.views.ContactsFragment";
    private static final String MANAGE_FRAGMENT_TAG = "com.cysato.app.views.ManageVehiclesFragment";
    /**
     * Identifier of the Manage vehicles entry in the account header; the header listener treats a
     * profile with this identifier as a command rather than a car.
     */
    private static final long MANAGE_CAR_ID = 645987L;
    private static final String MAPS_FRAGMENT_TAG = "com.cysato.app.views.MapsFragment";
    /**
     * Values stored in needToResumeFragmentId to tell onBackPressed which screen to reopen after
     * the manage-vehicles fragment; 0 means none.
     */
    private static final int CONTACTS_FRAGMENT_ID = 1;
    private static final int MAIN_FRAGMENT_ID = 3;

    /**
     * Static, so a parking search requested in onRequestPermissionsResult is still pending in
     * onResume, even for a recreated instance; it is reset to 0 once handled.
     */
    private static int needToLaunchFragmentId = 0;
    /**
     * Static marker set by manageCarsClicked and consumed and reset to 0 by onBackPressed.
     */
    private static int needToResumeFragmentId = 0;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.toolbar_title)
    protected TextView toolbarTitle;

    /**
     * Built in prepareDrawer; checkAccounts, setAccountsToHeader and setActiveCarToHeader all read
     * it and so need the drawer to exist first.
     */
    private AccountHeader accountHeader;
    private Drawer drawer;

    private SweetAlertDialog loadingDialog;
    private SweetAlertDialog permissionDialog;

    @ViewById(R.id.drawer_space)
    protected LinearLayout drawerCap;

    /**
     * Spacer height in pixels, static so onResume can apply it again after recreation; 0 means the
     * container is not pushed below the toolbar.
     */
    private static int drawerHeight;

    private MainActivityPresenter mPresenter;
    /**
     * Car list and active car key from the presenter; both are null until dataReceived and are
     * cleared again by resetData in onStop.
     */
    private String mActiveCarKey;
    private List<DataSnapshot> mUserCarList;
    private BroadcastReceiver notificationReceiver;

    /**
     * Cached fragments; each is looked up again by tag before use, because the fragment manager
     * may have replaced it.
     */
    private MainFragment_ mainFragment;
    private ContactsFragment_ contactsFragment;
    private ManageVehiclesFragment_ manageFragment;
    private MapsFragment_ mapsFragment;

    private final LatLng CENTER_API_LATLNG = new LatLng(51.4941487, -0.1396116);

    /**
     * Scales by densityDpi / 160, the baseline density; at 480 dpi the factor is 3, so 10 dp gives
     * 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    private static double deg2rad(double deg) {
        return deg * (Math.PI / 180);
    }


    /**
     * Each redirect finishes the activity and returns early, leaving mPresenter null; onStart
     * copes with this through isFinishing and onStop through its null check.
     */
    @AfterViews
    protected void init() {
        Contacts.initialize(this);
        if (!Core.CHECK_NETWORK(this)) {
            startActivity(new Intent(MainActivity.this, NoInternetActivity_.class));
            finish();
            return;
        }

        if (!Ref.EMAIL_SUBMITTED) {
            startActivity(new Intent(MainActivity.this, SignUpActivity_.class));
            finish();
            return;
        }
        // The presenter is only created here; it is attached in onStart.
        mPresenter = new MainActivityPresenter();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        startMainScreenFragment();

        // The token is written to the database only when it differs from the stored Ref.TOKEN.
        // Ref.TOKEN is updated before Core.SAVE, so the new value is the one saved.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.isEmpty() && !token.equals(Ref.TOKEN)) {
            sendFirebaseToken(token);
            Ref.TOKEN = token;
            Core.SAVE();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips attaching when init has already redirected and finished the activity.
        if (!isFinishing()) {
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void onStop() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        // Clearing drawer makes the next dataReceived after a restart build a fresh drawer instead
        // of only updating the old one.
        resetData();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Applies the spacer height kept in the static drawerHeight.
        drawerCap.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawerHeight));

        // A pause without a stop keeps the drawer, so the receiver dropped in onPause comes back
        // here; otherwise building the drawer registers it.
        if (drawer != null && notificationReceiver == null) {
            drawerInited();
        }

        // Task descriptions with an icon and colour exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(getString(R.string.app_name), bm, getResources().getColor(R.color.app_list_header));
            setTaskDescription(taskDescription);
        }

        // A parking search requested after location permission was granted
        switch (needToLaunchFragmentId) {
            case MapsFragment.MAPS_FRAGMENT_FIND_PARKING:
                needToLaunchFragmentId = 0;
                findParking();
                break;
        }

    }


    /**
     * Registers a receiver for the messaging service's notification broadcast and shows each
     * broadcast as a dialog. Called from prepareDrawer and from onResume; onPause unregisters it
     * and clears the field.
     */
    private void drawerInited() {
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleNotification(intent);
            }
        };
        IntentFilter notificationFilter = new IntentFilter(NannyMessagingService.BROADCAST_NOTIFICATION_ACTION);
        registerReceiver(notificationReceiver, notificationFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is only registered once the drawer is built, so it may be null here.
        // Setting it to null stops a second unregister from throwing and lets onResume register
        // it again.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array counts as denied; every entry must be PERMISSION_GRANTED for the
        // request to count as granted.
        boolean granted = (grantResults.length != 0);
        for (int result : grantResults) {
            granted = granted && (result == PackageManager.PERMISSION_GRANTED);
        }

        // Only these request codes get special handling; every code, handled or not, still reaches
        // the superclass at the end.
        switch (requestCode) {
            case MainFragment.FIND_PARKING_REQUEST_CODE:
                if (!(isFinishing() || mainFragment == null)) {
                    if (!granted) {
                        showPermissionsDialog(getString(R.string.location));
                        return;
                    }
                    // Defers the parking search to onResume, which launches it once the
                    // permission dialog has gone.
                    needToLaunchFragmentId = MapsFragment.MAPS_FRAGMENT_FIND_PARKING;
                }
                break;
            // The contacts fragment receives the result even when it was denied, after the dialog
            // has been queued.
            case ContactsFragment.PERMISSIONS_READ_CONTACTS_CODE:
                if (!(isFinishing() || contactsFragment == null)) {
                    if (!granted) {
                        showPermissionsDialog(getString(R.string.contacts));
                    }
                    contactsFragment.onRequestPermissionsResult(requestCode, granted);
                }
                break;
            // Both location codes are handled the same way and passed on to the main fragment with
            // the combined result.
            case MainFragment.SAVE_PARKING_REQUEST_CODE:
            case MainFragment.LOCATION_PERMISSION_REQUEST_CODE:
                if (!(isFinishing() || mainFragment == null)) {
                    if (!granted) {
                        showPermissionsDialog(getString(R.string.location));
                    }
                    mainFragment.onRequestPermissionsResult(requestCode, granted);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void handleNotification(Intent intent) {
        showNotificationDialog(intent);
    }

    /**
     * The message comes from the NOTIFICATION_MESSAGE_KEY extra; if that extra is missing, the
     * dialog's content text is null.
     */
    private void showNotificationDialog(Intent intent) {
        String text = intent.getStringExtra(NannyMessagingService.NOTIFICATION_MESSAGE_KEY);
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.notification_dialog))
                .setContentText(text)
                .show();
    }

    @Click(R.id.btn_past_parking)
    protected void showPastSavedLocations() {
        startActivity(new Intent(this, SavedActivity_.class));
    }

    @UiThread
    protected void showPermissionsDialog(final String permission) {
        if (!isFinishing()) {
            permissionDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.permission_dialog_title))
                    .setCancelText("Cancel")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Toast.makeText(MainActivity.this, getString(R.string.no_location_permission, permission),
                                    Toast.LENGTH_SHORT).show();
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            UtilsHelper.startInstalledAppDetailsActivity(MainActivity.this);
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmText("Ok")
                    .setContentText(getString(R.string.check_location_permission, permission));
            permissionDialog.show();
        }
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km. Example: from (0, 0) to (0,
     * 1), dLon is 0.017453 rad and a is about 7.615e-5, so c is about 0.017453 and the result is
     * about 111.19 km.
     */
    double distanceBetween2LatLngInKm(double lat1, double lng1, double lat2, double lng2) {
        int r = 6371; // Radius of the earth in km
        double dLat = deg2rad(lat2 - lat1);
        double dLon = deg2rad(lng2 - lng1);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians, so multiplying it by the radius gives the arc length
        // in km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return r * c; // Distance in km
    }

    /**
     * Opens MapsActivity_ in search-parking mode; onResume calls this after the location
     * permission has been granted.
     */
    public void findParking() {
        Intent i = new Intent(this, MapsActivity_.class);
        i.putExtra(Cons.MODE_KEY, Cons.MAPS_MODE_SEARCH_PARKING);
        startActivity(i);
    }

    /**
     * Passes the last saved location to MapsActivity_ under LOCATION_KEY, in load-parking mode.
     */
    public void onLoadParking(Location lastLocation) {
        Intent i = new Intent(MainActivity.this, MapsActivity_.class);
        i.putExtra(Cons.MODE_KEY, Cons.MAPS_MODE_LOAD_PARKING);
        i.putExtra(Cons.LOCATION_KEY, lastLocation);
        startActivity(i);
    }


    /**
     * Sets the height of the drawer_space spacer. With under true, the action bar height is read
     * once and cached in drawerHeight while it stays nonzero. With false, the cache is reset to 0,
     * so the next true call reads the height again. If the action bar has no height yet, the cache
     * stays 0.
     */
    private void setContainerUnderToolbar(boolean under) {
        if (under) {
            if (drawerHeight == 0) {
                drawerHeight = getSupportActionBar().getHeight();
                drawerCap.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawerHeight));
            } else {
                drawerCap.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawerHeight));
            }
        } else {
            drawerHeight = 0;
            drawerCap.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawerHeight));
        }

    }

    /**
     * The main screen has no spacer. If a main fragment is already registered under its tag, it is
     * reused and the title and container are left alone. Otherwise the title becomes the active
     * car name and a new fragment replaces the container's content.
     */
    private void startMainScreenFragment() {
        setContainerUnderToolbar(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        mainFragment = (MainFragment_) fragmentManager.findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (mainFragment == null) {
            setToolbarText(getCarName());
            mainFragment = new MainFragment_();
            fragmentManager.beginTransaction().replace(R.id.container, mainFragment, MAIN_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Reuses a contacts fragment found by tag. Otherwise it sets the title, adds the spacer and
     * replaces the container. Keeping the reference lets onRequestPermissionsResult forward
     * contacts results to it.
     */
    private void showContactsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        contactsFragment = (ContactsFragment_) fragmentManager.findFragmentByTag(CONTACTS_FRAGMENT_TAG);
        if (contactsFragment == null) {
            setToolbarText(getString(R.string.toolbar_manage_sharing));
            contactsFragment = new ContactsFragment_();
            setContainerUnderToolbar(true);
            fragmentManager.beginTransaction().replace(R.id.container, contactsFragment, CONTACTS_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is only built once car data has arrived.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            contactsFragment = (ContactsFragment_) fragmentManager.findFragmentByTag(CONTACTS_FRAGMENT_TAG);
            mapsFragment = (MapsFragment_) fragmentManager.findFragmentByTag(MAPS_FRAGMENT_TAG);
            // From contacts or maps, Back returns to the main screen instead of leaving the
            // activity.
            if ((contactsFragment != null) && contactsFragment.isVisible()
                    || mapsFragment != null && mapsFragment.isVisible()) {
                startMainScreenFragment();
            } else {
                manageFragment = (ManageVehiclesFragment_) fragmentManager.findFragmentByTag(MANAGE_FRAGMENT_TAG);
                // From manage vehicles, Back reopens the screen recorded by manageCarsClicked and
                // clears the marker. With no marker it falls through to the default Back
                // behaviour.
                if ((manageFragment != null) && manageFragment.isVisible()
                        && needToResumeFragmentId != 0) {
                    switch (needToResumeFragmentId) {
                        case CONTACTS_FRAGMENT_ID:
                            showContactsFragment();
                            needToResumeFragmentId = 0;
                            return;
                        case MAIN_FRAGMENT_ID:
                            startMainScreenFragment();
                            needToResumeFragmentId = 0;
                            return;
                        default:
                            break;
                    }
                }

                super.onBackPressed();
            }

        }
    }

    private void setToolbarText(String text) {
        toolbarTitle.setText(text);
    }

    /**
     * Stores the token at devices/<Ref.NAME> in the Firebase Realtime Database, overwriting any
     * earlier value.
     */
    private void sendFirebaseToken(String token) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("devices").child(Ref.NAME);
        ref.setValue(token);
    }


    /**
     * Needs mUserCarList to be set. Each car becomes a profile named from its name child and
     * tagged with its key. The Manage vehicles entry is appended last, which is why checkAccounts
     * subtracts one from the header's profile count.
     */
    private void initDrawer() {
        LinkedList<IProfile> carProfileList = new LinkedList<>();
        for (DataSnapshot shareSnapshot : mUserCarList) {
            String key = shareSnapshot.getKey();
            ProfileDrawerItem car = new ProfileDrawerItem().withName((String) shareSnapshot.child("name").getValue()).withTag(key).
                    withIcon(getResources().getDrawable(R.drawable.ic_profile));
            carProfileList.add(car);
        }
        setActiveCarInToolbar();
        carProfileList.add(new ProfileSettingDrawerItem().withName("Manage vehicles").
                withIcon(FontAwesome.Icon.faw_cog).withIdentifier(MANAGE_CAR_ID));
        prepareDrawer(UtilsHelper.convertProfiles(carProfileList));
    }

    /**
     * With no drawer yet, this stores the data and builds the drawer; once a drawer exists, every
     * delivery goes through dataUpdated. lastParkingLocation and carMode are not used in this
     * class.
     */
    @Override
    public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode) {
        if (drawer != null) {
            dataUpdated(userCarList, userActiveCarKey, lastParkingLocation, carMode);
        } else {
            mUserCarList = userCarList;
            mActiveCarKey = userActiveCarKey;
            initDrawer();
        }
    }

    /**
     * Acts only when there was no list, the number of cars changed or the active key changed. A
     * rename that keeps the same count and active car does not reach checkAccounts.
     */
    @Override
    public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode) {
        if (mUserCarList == null || mUserCarList.size() != userCarList.size() || !mActiveCarKey.equals(userActiveCarKey)) {
            mUserCarList = userCarList;
            mActiveCarKey = userActiveCarKey;
            checkAccounts();
        }
    }

    private void resetData() {
        drawer = null;
        mUserCarList = null;
        mActiveCarKey = null;
    }

    /**
     * Rebuilds the header profiles when the car count differs from the header count minus the
     * Manage vehicles entry, or when some car has no header profile with the same tag and name. In
     * every case the active profile is set again. Example: two cars against a header of three
     * profiles are compared one by one.
     */
    public void checkAccounts() {
        List<IProfile> carsList = new ArrayList<>();
        for (DataSnapshot shareSnapshot : mUserCarList) {
            String key = shareSnapshot.getKey();
            ProfileDrawerItem car = new ProfileDrawerItem().withName((String) shareSnapshot.child("name").getValue()).withTag(key).
                    withIcon(getResources().getDrawable(R.drawable.ic_profile));
            carsList.add(car);
        }
        if (carsList.size() == accountHeader.getProfiles().size() - 1) {
            for (IProfile car : carsList) {
                boolean allInList = false;
                ProfileDrawerItem carItem = (ProfileDrawerItem) car;
                // The inner loop stops at the first profile that matches; allInList then reports
                // whether this car was found.
                for (IProfile iProfile : accountHeader.getProfiles()) {
                    if (iProfile instanceof ProfileDrawerItem) {
                        if (((ProfileDrawerItem) iProfile).getTag().equals(carItem.getTag()) &&
                                iProfile.getName().equals(carItem.getName())) {
                            allInList = true;
                        } else {
                            allInList = false;
                        }
                        if (allInList) break;
                    }
                }
                if (!allInList) {
                    needToUpdateAccounts(carsList);
                    break;
                }
            }
        } else {
            needToUpdateAccounts(carsList);
        }
        setActiveCarToHeader();
    }

    /**
     * Updates the toolbar title, replaces the header profiles and refreshes a visible car-search
     * map, in that order.
     */
    private void needToUpdateAccounts(List<IProfile> carsList) {
        setActiveCarInToolbar();
        setAccountsToHeader(carsList);
        checkIfNeedToUpdateFragments();
    }

    /**
     * Only a visible maps fragment in MAPS_MODE_SEARCH_CAR is told to reload its cars.
     */
    private void checkIfNeedToUpdateFragments() {
        mapsFragment = (MapsFragment_) getSupportFragmentManager().findFragmentByTag(MAPS_FRAGMENT_TAG);
        if ((mapsFragment != null) && mapsFragment.isVisible()) {
            if (mapsFragment.getMode() == Cons.MAPS_MODE_SEARCH_CAR) {
                mapsFragment.updateCars();
            }
        }
    }

    /**
     * Appends the Manage vehicles entry to the caller's list, so that list grows by one. The
     * header is cleared before the new profiles are added, so the active profile has to be set
     * again afterwards.
     */
    private void setAccountsToHeader(List<IProfile> carsList) {
        carsList.add(new ProfileSettingDrawerItem().withName("Manage vehicles").
                withIcon(FontAwesome.Icon.faw_cog).withIdentifier(MANAGE_CAR_ID));
        accountHeader.clear();
        accountHeader.addProfiles(UtilsHelper.convertProfiles(carsList));
        setActiveCarToHeader();
    }

    /**
     * Builds the account header first, because the drawer is built with it. It then marks the
     * active car and registers the notification receiver, so the drawer and the receiver come into
     * existence together.
     */
    private void prepareDrawer(IProfile[] profiles) {
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.drawer_color)
                .addProfiles(profiles)
                .withOnlyMainProfileImageVisible(true)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        // The Manage vehicles entry opens the manage screen instead of switching
                        // car. Picking a car asks the presenter to store it as active in Firebase;
                        // this listener does not change mActiveCarKey itself.
                        if (profile instanceof IDrawerItem) {
                            IDrawerItem selectedProfile = (IDrawerItem) profile;
                            if (selectedProfile.getIdentifier() == MANAGE_CAR_ID) {
                                manageCarsClicked();
                                return false;
                            } else if (profile instanceof ProfileDrawerItem) {
                                ProfileDrawerItem selectedCar = (ProfileDrawerItem) profile;
                                mPresenter.changeActiveCarInFirebase((String) selectedCar.getTag());
                                return true;
                            }
                        }
                        return true;
                    }
                })
                .build();
        drawer = new DrawerBuilder()
                .withAccountHeader(accountHeader)
                .withActivity(this)
                .withToolbar(toolbar)
                .withStickyFooterShadow(false)
                .addStickyDrawerItems(
                        new SecondaryDrawerItem().withName(getString(R.string.legal)).withIdentifier(LEGAL_ITEM_ID))
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.home).withSelectable(false).withIcon(FontAwesome.Icon.faw_home).withIdentifier(HOME_ITEM_ID),
                        new PrimaryDrawerItem().withName(R.string.manage_sharing).withSelectable(false).withIcon(FontAwesome.Icon.faw_users).withIdentifier(MANAGE_SHARING_ITEM_ID)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Home, sharing and legal return false; any other identifier returns true.
                        boolean returnVal = false;
                        long i = drawerItem.getIdentifier();
                        if (i == HOME_ITEM_ID) {
                            startMainScreenFragment();
                        } else if (i == MANAGE_SHARING_ITEM_ID) {
                            showContactsFragment();
                        } else if (i == LEGAL_ITEM_ID) {
                            openLegalWebPage();
                        } else {
                            returnVal = true;
                        }
                        return returnVal;
                    }
                })
                .withSelectedItem(-1)
                .build();
        setActiveCarToHeader();
        drawerInited();
    }

    private void openLegalWebPage() {
        UtilsHelper.openUrlByBrowser(this, getString(R.string.legal_url));
    }

    /**
     * Marks as active the first car profile whose tag equals mActiveCarKey; if none matches, the
     * header's active profile is left unchanged.
     */
    private void setActiveCarToHeader() {
        for (IProfile profile : accountHeader.getProfiles()) {
            if (profile instanceof ProfileDrawerItem) {
                ProfileDrawerItem carProfile = (ProfileDrawerItem) profile;
                if (carProfile.getTag().equals(mActiveCarKey)) {
                    accountHeader.setActiveProfile(carProfile);
                    break;
                }
            }

        }

    }

    /**
     * Records whether contacts or main was visible so that Back can return to it, then always
     * creates a new manage fragment. If neither is visible, any earlier marker is kept.
     */
    private void manageCarsClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        contactsFragment = (ContactsFragment_) fragmentManager.findFragmentByTag(CONTACTS_FRAGMENT_TAG);
        mapsFragment = (MapsFragment_) fragmentManager.findFragmentByTag(MAPS_FRAGMENT_TAG);
        mainFragment = (MainFragment_) fragmentManager.findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (contactsFragment != null && contactsFragment.isVisible()) {
            needToResumeFragmentId = CONTACTS_FRAGMENT_ID;
        } else if (mainFragment != null && mainFragment.isVisible()) {
            needToResumeFragmentId = MAIN_FRAGMENT_ID;
        }
        manageFragment = new ManageVehiclesFragment_();
        setToolbarText(getString(R.string.toolbar_manage_vehicle));
        setContainerUnderToolbar(true);
        fragmentManager.beginTransaction().replace(R.id.container, manageFragment, MANAGE_FRAGMENT_TAG).commit();
    }


    /**
     * The title only follows the car while the main fragment is added; other screens keep their
     * own titles.
     */
    private void setActiveCarInToolbar() {
        Log.d(TAG, "Setting car name to toolbar:" + getCarName());
        mainFragment = (MainFragment_) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if ((mainFragment != null) && mainFragment.isAdded()) {
            setToolbarText(getCarName());
        }
    }

    /**
     * Returns the name of the car whose key equals mActiveCarKey. It falls back to the primary car
     * string when data is missing or no key matches.
     */
    private String getCarName() {
        if (mUserCarList == null || mActiveCarKey == null) {
            return getString(R.string.primary_car_name);
        } else {
            for (DataSnapshot car : mUserCarList) {
                if (car.getKey().equals(mActiveCarKey)) {
                    return (String) car.child("name").getValue();
                }
            }
            return getString(R.string.primary_car_name);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public synchronized void showProgressDialog() {
        // Creation is posted, so two quick calls can both pass this check before loadingDialog is
        // assigned; the check is made again where the dialog is created.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) return;
                    loadingDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    loadingDialog.setTitleText(getResources().getString(R.string.loading));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            });
        }
    }

    /**
     * Posted to the UI thread. The dismissed dialog is kept, so showProgressDialog finds it not
     * showing and creates a new one the next time.
     */
    @Override
    public synchronized void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
