/*
 * Fills LocationManagerImpl's injected Context field from a provider, either through an injector
 * instance or through the static helper. Both paths call the provider's get() again on every
 * injection.
 */
package com.cysato.app.models.managers.impl;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationManagerImpl_MembersInjector implements MembersInjector<LocationManagerImpl> {
  private final Provider<Context> mContextProvider;

  public LocationManagerImpl_MembersInjector(Provider<Context> mContextProvider) {
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<LocationManagerImpl> create(Provider<Context> mContextProvider) {
    return new LocationManagerImpl_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(LocationManagerImpl instance) {
    // A null target fails at once with a descriptive message instead of an unexplained
    // NullPointerException on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mContext = mContextProvider.get();
  }

  public static void injectMContext(LocationManagerImpl instance, Provider<Context> mContextProvider) {
    instance.mContext = mContextProvider.get();
  }
}
