// Stand-in for Digits' contacts loader (not served): loads the provider's phone rows whose name
// starts with the "search_prefix" argument, marking the numbers in "invitedPhoneNumbers".
package com.digits.sdk.android;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.digits.sdk.android.models.Invite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class SearchableContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    private final Activity activity;
    private final FriendFinderAdapter adapter;
    private final Set<String> invitedPhoneNumbers = new HashSet<>();

    SearchableContactsLoaderCallbacks(Activity activity, FriendFinderAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ArrayList<Invite> invites = args.getParcelableArrayList("invitedPhoneNumbers");
        if (invites != null) {
            for (Invite invite : invites) {
                invitedPhoneNumbers.add(invite.phoneNumber);
            }
        }
        final String prefix = args.getString("search_prefix");
        return new Loader<Cursor>(activity) {
            @Override
            protected void onStartLoading() {
                boolean all = TextUtils.isEmpty(prefix);
                deliverResult(activity.getContentResolver().query(Phone.CONTENT_URI,
                        new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                        all ? null : Phone.DISPLAY_NAME + " LIKE ?", all ? null : new String[]{prefix + "%"},
                        Phone.DISPLAY_NAME));
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(new DigitsContactsCursor(cursor, invitedPhoneNumbers));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
