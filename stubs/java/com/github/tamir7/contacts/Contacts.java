// Stand-in for the tamir7 contacts library (not served): queries run over the device's
// ContactsContract provider.
package com.github.tamir7.contacts;

import android.content.Context;

public class Contacts {
    private static Context context;

    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    public static Query getQuery() {
        return new Query(context);
    }
}
