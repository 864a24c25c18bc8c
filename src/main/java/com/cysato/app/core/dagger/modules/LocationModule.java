/*
 * Dagger module binding LocationManager to a new LocationManagerImpl, scoped @Singleton so one
 * component reuses a single instance.
 */
package com.cysato.app.core.dagger.modules;

import com.cysato.app.models.managers.impl.LocationManagerImpl;
import com.cysato.app.models.managers.interfaces.LocationManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class LocationModule {
    @Provides
    @Singleton
    LocationManager provideLocationManager() {
        return new LocationManagerImpl();
    }
}
