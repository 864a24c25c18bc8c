// Stand-in for Digits' e-mail lookup (not served): the contact's first e-mail address from the
// contacts provider, or null, handed to the callback on the main looper.
package com.digits.sdk.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;

public class FetchEmailAddressTask {
    public interface FetchEmailAddressTaskCallback {
        void success(String emailAddress);
    }

    private final Context context;
    private final FetchEmailAddressTaskCallback callback;

    public FetchEmailAddressTask(Context context, FetchEmailAddressTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(String contactId) {
        String address = null;
        try (Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI, new String[]{Email.ADDRESS},
                Email.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor.getString(0);
            }
        }
        final String emailAddress = address;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(emailAddress);
            }
        });
    }
}
