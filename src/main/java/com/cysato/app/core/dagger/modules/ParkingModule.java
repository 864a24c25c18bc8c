/*
 * Dagger module binding ParkingManager to a new ParkingManagerImpl, scoped @Singleton so one
 * component reuses a single instance.
 */
package com.cysato.app.core.dagger.modules;

import com.cysato.app.models.managers.impl.ParkingManagerImpl;
import com.cysato.app.models.managers.interfaces.ParkingManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ParkingModule {
    @Provides
    @Singleton
    ParkingManager provideUserCarsManager() {
        return new ParkingManagerImpl();
    }
}
