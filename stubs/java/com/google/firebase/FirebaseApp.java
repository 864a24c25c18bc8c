// Stand-in for Firebase's FirebaseApp (not served): keeps the application context for the other
// Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initializeApp(Context context) {
        instance = new FirebaseApp(context);
    }

    public static FirebaseApp getInstance() {
        // Null before initializeApp; Firebase throws instead.
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
