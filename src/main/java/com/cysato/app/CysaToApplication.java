/*
 * Builds the app-wide dependency injection component when the process starts and exposes it
 * through a static getter, then starts Firebase with offline disk persistence, the core module and
 * Crashlytics crash reporting.
 */
package com.cysato.app;

import android.app.Application;

import com.cysato.app.core.Core;
import com.cysato.app.core.dagger.AppComponent;
import com.cysato.app.core.dagger.DaggerAppComponent;
import com.cysato.app.core.dagger.modules.ContextModule;
import com.cysato.app.core.dagger.modules.FireBaseModule;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import io.fabric.sdk.android.Fabric;

public class CysaToApplication extends Application {

    /**
     * Null until onCreate assigns it, so getAppComponent returns null if called earlier.
     */
    private static AppComponent sAppComponent;

    /**
     * Return single instance app component.
     *
     * @return injection
     */
    public static AppComponent getAppComponent() {
        return sAppComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sAppComponent = initComponent();

        FirebaseApp.initializeApp(this);
        // Firebase only accepts this setting before the database instance is first used, so it
        // must stay ahead of Core.INIT and any other database access.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        Core.INIT(this);

        Fabric.with(this, new Crashlytics());
    }

    private AppComponent initComponent() {
        // Both modules receive the application context, which lives as long as the process.
        return DaggerAppComponent.builder()
                .contextModule(new ContextModule(getApplicationContext()))
                .fireBaseModule(new FireBaseModule(getApplicationContext()))
                .build();
    }
}
