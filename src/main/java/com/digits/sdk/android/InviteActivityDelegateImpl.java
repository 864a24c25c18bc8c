/*
 * Drives the invite screen. init inflates the layout, connects a FriendFinderAdapter to a
 * searchable contacts loader and starts loading. The invites set is the shared state: it is filled
 * from pending invites fetched from the server and from invites the user makes, and each loader
 * restart passes a copy of it with the current search text. On back press the same set is returned
 * to the caller as the activity result. Server lookups and recordings happen only while an active
 * session exists.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.digits.sdk.android.events.FindFriendsImpressionDetails;
import com.digits.sdk.android.internal.InviteStrategy;
import com.digits.sdk.android.internal.InviteStrategyChooser;
import com.digits.sdk.android.internal.ThemeUtils;
import com.digits.sdk.android.models.Invite;
import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class InviteActivityDelegateImpl implements InviteActivityDelegate {
    Set<Invite> invites = new HashSet<>();
    ListView listView;
    EditText searchEditText;
    FriendFinderAdapter listAdapter;
    LoaderManager.LoaderCallbacks callbacks;
    LoaderManager loaderManager;
    TextWatcher searchEditTextWatcher;
    ContactsClient contactsClient;
    SessionManager<DigitsSession> sessionManager;
    final Activity activity;
    Digits digits;
    DigitsEventCollector digitsEventCollector;

    protected InviteActivityDelegateImpl(Activity activity, DigitsEventCollector digitsEventCollector) {
        this.activity = activity;
        this.digitsEventCollector = digitsEventCollector;
    }

    public InviteActivityDelegateImpl(Activity activity) {
        this(activity, Digits.getInstance().getDigitsEventCollector());
    }

    @Override
    public void init() {
        // The layout must be inflated before the findViewById calls below, or they would find
        // nothing.
        setContentView();

        listView = (ListView) activity.findViewById(R.id.dgts__invites_list);
        searchEditText = (EditText) activity.findViewById(R.id.dgts__contacts_filter_edit_text);
        int accentColor = ThemeUtils.getAccentColor(activity.getResources(), activity.getTheme());
        String appName = getApplicationName();

        digits = Digits.getInstance();
        // The adapter starts with a null cursor. Rows appear once the loader delivers data.
        listAdapter = new FriendFinderAdapter(activity, null, accentColor,
                appName, new InviteStrategyChooser(activity, appName, InviteStrategy.mmsInviteStrategy),
                new ReloadInviteCallback(this), digitsEventCollector);

        callbacks = new SearchableContactsLoaderCallbacks(activity, listAdapter);

        loaderManager = activity.getLoaderManager();

        searchEditTextWatcher = initSearchEditTextWatcher();

        contactsClient = digits.getContactsClient();

        sessionManager = Digits.getSessionManager();
        // Without a session only a warning is logged. The screen still opens, but refreshInvites
        // and recordInvite then do nothing.
        if (sessionManager.getActiveSession() == null) {
            Fabric.getLogger().w(
                    "DigitsInviteFriends",
                    activity.getString(R.string.dgts__invite_no_session_warning));
        }

        setupListView();
        setupSearchEditText();
        recordScreenImpression();

        CommonUtils.hideKeyboard(activity, searchEditText);
        refreshInvites();

        // The first load gets an empty bundle, with no invites and no search prefix. Later loads
        // reuse id 0 through restartLoader.
        loaderManager.initLoader(0, new Bundle(), callbacks);
    }

    void recordScreenImpression() {
        digitsEventCollector.findFriendsScreenImpression(new FindFriendsImpressionDetails());
    }

    @Override
    public void onBackPressed() {
        Intent response = new Intent();
        // A fresh ArrayList copy of the set is returned because the extra takes a list.
        response.putParcelableArrayListExtra(Digits.EXTRA_INVITES, new ArrayList<>(invites));
        activity.setResult(Activity.RESULT_OK, response);
    }

    void setContentView() {
        activity.setContentView(R.layout.dgts__activity_friend_finder_discovery);
    }

    String getApplicationName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    @NonNull
    TextWatcher initSearchEditTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                // Every text change restarts the loader, so filtering reruns on each keystroke
                // with the full current text.
                restartLoader(loaderManager, callbacks, searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    void setupSearchEditText() {
        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(searchEditTextWatcher);
    }

    void setupListView() {
        listView.setAdapter(listAdapter);
    }

    void restartLoader(
            LoaderManager loaderManager, LoaderManager.LoaderCallbacks callbacks, String searchTerm) {
        final Bundle bundle = new Bundle();
        // Each restart sends a snapshot of the invites and the search text. Reusing id 0 replaces
        // the running load.
        bundle.putParcelableArrayList("invitedPhoneNumbers", new ArrayList<>(invites));
        bundle.putString("search_prefix", searchTerm);
        loaderManager.restartLoader(0, bundle, callbacks);
    }

    void restartLoader() {
        restartLoader(
                this.loaderManager, this.callbacks, searchEditText.getText().toString());
    }

    void addInviteToView(Invite invite) {
        invites.add(invite);
    }

    DigitsSession getActiveSession() {
        return sessionManager.getActiveSession();
    }

    void refreshInvites() {
        if (sessionManager.getActiveSession() != null) {
            contactsClient.lookupPendingInvites(
                    new RetrievedInvitesRecordCallback(activity));
        }
    }

    void recordInvite(String[] invitedPhoneNumbers) {
        if (sessionManager.getActiveSession() != null) {
            contactsClient.recordInvites(
                    invitedPhoneNumbers,
                    new RecordInviteCallback());
        }
    }


    protected class ReloadInviteCallback implements InviteActionCallback {

        /**
         * The adapter holds this callback, so a weak reference avoids keeping the delegate alive.
         * If the delegate has been collected, a click does nothing here.
         */
        private final WeakReference<InviteActivityDelegateImpl> delegate;

        public ReloadInviteCallback(InviteActivityDelegateImpl delegate) {
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public void onInvite(String contactId, String displayName, String phoneNumber) {
            InviteActivityDelegateImpl delegate = this.delegate.get();

            if (delegate != null) {
                delegate.recordInvite(new String[]{phoneNumber});

                // The id stays null when no session is active.
                Long debugId = null;

                if (delegate.getActiveSession() != null) {
                    debugId = delegate.getActiveSession().getId();
                }

                // The local invite is marked PENDING so the reloaded row shows the finished state
                // even before the server records it.
                delegate.addInviteToView(new Invite(debugId, phoneNumber,
                        Invite.Status.PENDING));

                delegate.restartLoader();
            }
        }
    }

    protected class RecordInviteCallback extends Callback<Map<String, Boolean>> {
        public RecordInviteCallback() {
        }

        @Override
        public void success(Result<Map<String, Boolean>> result) {
            // do nothing
        }

        @Override
        public void failure(TwitterException exception) {
            Fabric.getLogger().d("Failure recording invite", exception.toString());
        }
    }

    private class RetrievedInvitesRecordCallback extends Callback<Invites> {
        private final WeakReference<Activity> activity;

        public RetrievedInvitesRecordCallback(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void success(Result<Invites> result) {
            Activity activity = this.activity.get();

            // Results that are empty, or that arrive after the activity is gone, change nothing.
            if (result.data != null && result.data.invites
                    != null && result.data.invites.size() > 0 && activity != null) {
                invites.addAll(result.data.invites);
                // Reloading makes the fetched pending invites appear as finished rows.
                restartLoader();
            }
        }

        @Override
        public void failure(TwitterException exception) {
            Fabric.getLogger().d("Failure retriving invitedPhoneNumbers", exception.toString());
        }
    }
}
