// Stand-in for the tamir7 contacts Query (not served): reads the provider's phone rows and groups
// them by contact.
package com.github.tamir7.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private final Context context;

    Query(Context context) {
        this.context = context;
    }

    /** find() reads phone rows only, so every contact it returns has a number. */
    public Query hasPhoneNumber() {
        return this;
    }

    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = contacts.get(cursor.getLong(0));
                if (contact == null) {
                    contact = new Contact(cursor.getString(1));
                    contacts.put(cursor.getLong(0), contact);
                }
                contact.phoneNumbers.add(new PhoneNumber(cursor.getString(2)));
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
