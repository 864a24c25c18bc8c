/*
 * Contacts screen that lists device contacts with phone numbers, marks each one against a shares
 * snapshot, and lets the user share a car with a contact by tapping it. The presenter is created
 * in onAttach and attached in onStart. Its first dataReceived call stores the snapshot and runs
 * showContacts, which either builds the list or asks for the READ_CONTACTS permission.
 * onRequestPermissionsResult must be forwarded here from outside. onStop saves the scroll position
 * and clears the snapshot so that the next dataReceived rebuilds the list. Later snapshots arrive
 * through dataUpdated and re-flag the contacts in place.
 */
package com.cysato.app.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysato.app.R;
import com.cysato.app.activities.MainActivity;
import com.cysato.app.adapters.ContactsAdapter;
import com.cysato.app.datatypes.Contact;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.Share;
import com.cysato.app.interfaces.view.ContactsFragmentView;
import com.cysato.app.presenters.ContactsPresenter;
import com.cysato.app.util.UtilsHelper;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Query;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contacts)
public class ContactsFragment extends Fragment implements ContactsFragmentView {

    private final static String TAG =  ContactsFragment.class.getSimpleName();

    private Context mContext;

    @ViewById(R.id.lvContacts)
    protected ListView contactsLv;
    @ViewById(R.id.no_contacts_tv)
    protected TextView noContactsTv;
    @ViewById(R.id.search_layout)
    protected RelativeLayout searchLayout;
    @ViewById(R.id.ad)
    protected AdView ad;

    /**
     * Passed with the permission request and matched in onRequestPermissionsResult; results
     * carrying any other code do not build the list.
     */
    public static final int PERMISSIONS_READ_CONTACTS_CODE = 871;

    private ContactsAdapter adapterContacts;
    private List<Contact> contacts;
    /**
     * Shares snapshot for the current user; null means no data has been received since start or
     * the last onStop, which is what lets dataReceived act.
     */
    private DataSnapshot mUserShares;
    /**
     * Keeps showContacts from requesting the permission again after a result has come back; reset
     * in onStop so a later start may ask once more.
     */
    private boolean permissionAsked;
    /**
     * First visible row and its pixel offset, saved before leaving and restored by
     * setSelectionFromTop once the adapter is rebuilt.
     */
    private int index;
    private int top;
    /**
     * Last search text, reapplied to each new adapter so a rebuilt list keeps the user's filter.
     */
    private String filter;

    private ContactsPresenter mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // A new presenter on every attach; it is only connected to this view between onStart and
        // onStop.
        mPresenter = new ContactsPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.attachView(this);
    }

    @Override
    public void onStop() {
        // Detached first so no presenter callback reaches the fragment while it is stopping.
        mPresenter.detachView();

        index = contactsLv.getFirstVisiblePosition();
        View v = contactsLv.getChildAt(0);
        // The offset is measured from the list's top padding. For example, a first child at top
        // -30 with padding 0 gives -30, which restores a partially scrolled row.
        top = (v == null) ? 0 : (v.getTop() - contactsLv.getPaddingTop());

        permissionAsked = false;

        // Clears the snapshot so the next dataReceived after onStart passes its null check and
        // reloads the contacts.
        resetView();

        super.onStop();
    }

    @AfterViews
    protected void init(){
        // Starts each new view with no adapter, no saved scroll position and no filter.
        reset();

        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    private void showContacts(){
        // The scroll position is captured here too, because initList will replace the adapter and
        // then restore index and top.
        if(contactsLv!=null){
            index = contactsLv.getFirstVisiblePosition();
            View v = contactsLv.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - contactsLv.getPaddingTop());
        }

        if (UtilsHelper.checkContactsPermissions(getActivity())) {
            initList();
        }else {
            // Only asks while no result has been delivered since the last reset; the empty state
            // is shown either way until permission arrives.
            if(!permissionAsked)
                UtilsHelper.requestContactsPermissions(getActivity(), PERMISSIONS_READ_CONTACTS_CODE);

            setContactsViewEmpty(true);
        }
    }

    private void reset(){
        adapterContacts = null;
        contacts = null;
        index = 0;
        top = 0;
        permissionAsked = false;
        filter = null;
    }

    /**
     * Must be called by the host with the request result. A grant builds the list at once, and any
     * result marks the permission as asked.
     */
    public void onRequestPermissionsResult (int requestCode, boolean granted){
        switch (requestCode) {
            case PERMISSIONS_READ_CONTACTS_CODE:
                if (granted) {
                    initList();
                }
                break;
            default:
                break;
        }

        permissionAsked = true;
    }

    /**
     * Requires mUserShares to be set already, since handleFirebaseUserData reads it whenever
     * contacts are found.
     */
    private void initList(){
        Query q = Contacts.getQuery();
        // Restricts the query to contacts that have a phone number before UtilsHelper
        // post-processes the results.
        q.hasPhoneNumber();
        contacts = UtilsHelper.getEditedContacts(q.find());

        if (contacts.isEmpty()) {
            setContactsViewEmpty(true);
        } else {
            // Only switches back from the empty state if it is showing, restoring the search bar.
            if (noContactsTv.getVisibility() == View.VISIBLE) {
                setContactsViewEmpty(false);
            }

            handleFirebaseUserData();
            initAdapter(contacts);
        }
    }

    private void setContactsViewEmpty(boolean empty) {
        if (empty) {
            noContactsTv.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        } else {
            noContactsTv.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each contact ends with owner true if its number equals the snapshot's "owner" value, and
     * shared true if its number matches any key under "sharers". For example, with owner A and
     * sharers B and C, contact A gets owner=true and shared=false, while contact B gets
     * shared=true and owner=false.
     */
    private void handleFirebaseUserData(){
        //DETERMINE WHO IS SHARED USER AND WHO IS SHARER
        String owner = (String) mUserShares.child("owner").getValue();
        List<Share> result = new ArrayList<>();
        for (DataSnapshot user : mUserShares.child("sharers").getChildren()) {
            result.add(new Share(user.getKey()));
        }

        for (Contact contact : contacts) {
            // Reset first, so a contact dropped from the sharers list loses its flag when
            // dataUpdated re-runs this method.
            contact.shared = false;
            contact.owner = contact.number.equals(owner);

            for (Share sharedUser : result) {
                if (sharedUser.phone.equals(contact.number)) {
                    contact.shared = true;
                    break;
                }
            }
        }
    }

    private void initAdapter(List<Contact> contacts) {
        // Skips building when the fragment has no live activity, because the adapter needs one and
        // the views may be gone.
        if(getActivity()==null || getActivity().isFinishing()) return;

        adapterContacts = new ContactsAdapter(getActivity(), contacts);
        contactsLv.setAdapter(adapterContacts);
        adapterContacts.setFilter(filter);
        // A tap passes the contact at that adapter position to the presenter, so the position must
        // index the adapter's current, possibly filtered, items.
        contactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                shareCar(adapterContacts.getItem(i));
            }
        });

        final EditText mEtSearchBox = (EditText) getView().findViewById(R.id.et_contacts_search_box);
        final ImageView ivClearIconSearchFragment = (ImageView) getView().findViewById(R.id.iv_clear_icon_search_fragment);
        final ImageView ivSearchIconSearchFragment = (ImageView) getView().findViewById(R.id.iv_search_icon_search_fragment);

        // The icons start in the empty-search state: the clear icon is hidden and the search icon
        // is shown.
        ivClearIconSearchFragment.setVisibility(View.INVISIBLE);
        ivClearIconSearchFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearchBox.setText("");
            }
        });

        ivSearchIconSearchFragment.setVisibility(View.VISIBLE);

        mEtSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter your list from your input
                filter = s.toString();
                // Every keystroke refilters the adapter and swaps the icons. Clearing the box
                // through the clear icon triggers this same path with an empty string.
                adapterContacts.setFilter(filter);
                if (filter.length() > 0) {
                    ivClearIconSearchFragment.setVisibility(View.VISIBLE);
                    ivSearchIconSearchFragment.setVisibility(View.INVISIBLE);
                } else {
                    ivClearIconSearchFragment.setVisibility(View.INVISIBLE);
                    ivSearchIconSearchFragment.setVisibility(View.VISIBLE);
                }
            }

        });

        // Restored last, after the adapter is set, so the saved row and offset apply to the new
        // list.
        contactsLv.setSelectionFromTop(index,top);
    }

    private void shareCar(Contact contact){
        mPresenter.shareCar(contact.number);
    }

    @Override
    public void showProgressDialog() {
        // Assumes the host activity is a MainActivity; any other host fails this cast.
        MainActivity activity = (MainActivity) getActivity();
        activity.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        MainActivity activity = (MainActivity) getActivity();
        activity.dismissProgressDialog();
    }

    @Override
    public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
        // Only the first snapshot after a start or stop is used; later ones are handled by
        // dataUpdated.
        if(mUserShares==null){
            mUserShares = userShares;
            showContacts();
        }
    }

    @Override
    public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey, Location lastParkingLocation, int carMode, DataSnapshot userShares) {
        // A snapshot that differs by reference reflags the existing contacts and refreshes the
        // adapter in place. Without the permission or without contacts there is no list yet, and
        // initList reads the kept snapshot once there is.
        if(mUserShares==null || mUserShares!=userShares){
            mUserShares = userShares;
            if (adapterContacts != null) {
                handleFirebaseUserData();
                adapterContacts.updateList(contacts);
            }
        }
    }

    /**
     * Clearing the snapshot is what re-arms dataReceived for the next start.
     */
    private void resetView(){
        mUserShares = null;
    }
}
