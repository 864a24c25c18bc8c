/*
 * Dagger module that stores the Context passed to its constructor and builds a FireBaseManagerImpl
 * from it to satisfy the FireBaseManager binding, scoped @Singleton.
 */
package com.cysato.app.core.dagger.modules;

import android.content.Context;

import com.cysato.app.models.managers.impl.FireBaseManagerImpl;
import com.cysato.app.models.managers.interfaces.FireBaseManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class FireBaseModule {
    /**
     * Kept from construction so the provider can hand it to FireBaseManagerImpl; null is stored as
     * given.
     */
    Context mContext;

    public FireBaseModule(Context context) {
        this.mContext = context;
    }

    @Provides
    @Singleton
    FireBaseManager provideFireBaseManager() {
        return new FireBaseManagerImpl(mContext);
    }
}
