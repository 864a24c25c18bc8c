package com.cysato.app.core.dagger.modules;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Module handing out the application context given at construction.
 */
@dagger.Module
public class ContextModule {
    Context mContext;

    public ContextModule(Context context) {
        this.mContext = context;
    }

    /**
     * Singleton scope hands the same context to every injection point; pass an application
     * context, since it outlives activities.
     */
    @Provides
    @Singleton
    Context getContext() {
        return mContext;
    }
}
