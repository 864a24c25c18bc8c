/*
 * Serves as the device's contacts provider in tests. install registers it under the contacts
 * authority and fills an in-memory SQLite table with one phone row per contact. query answers
 * phone URIs from that table and returns an empty cursor for any other URI, such as e-mail
 * lookups. Rows exist only in the provider instance that install creates, so install must run
 * before the code under test reads contacts.
 */
package com.cysato.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The device's contacts: phone rows in an in-memory SQLite table, queried with the caller's
 * selection; there are no e-mail rows.
 */
public class DeviceContacts extends ContentProvider {
    /**
     * In-memory database created in onCreate, which setupContentProvider runs before install
     * inserts any rows.
     */
    private SQLiteDatabase db;

    /** Installs the provider with one phone number per contact: name, number, name, number... */
    public static void install(String... namesAndNumbers) {
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Arguments come in name–number pairs, and i steps by 2. For "Ann", "+1", "Bob", "+2" this
        // gives contact ids 1 and 2, computed as i / 2 + 1. An odd count has no number for its
        // last name.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put(Phone.CONTACT_ID, i / 2 + 1);
            row.put(Phone.DISPLAY_NAME, namesAndNumbers[i]);
            row.put(Phone.NUMBER, namesAndNumbers[i + 1]);
            contacts.db.insert("phones", null, row);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The column names are the ones Phone's constants stand for, with NUMBER being data1, so
        // projections and selections built from those constants match.
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A path ending in "phones" runs the caller's query. Any other path gets selection "0",
        // which SQLite reads as false, so the cursor has the requested columns and no rows.
        return uri.getPath().endsWith("phones") ? db.query("phones", projection, selection, selectionArgs, null, null, sortOrder)
                : db.query("phones", projection, "0", null, null, null, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
