/*
 * Fills the three injected fields of MainFragmentPresenter from providers. injectMembers calls
 * get() on each provider every time it runs, so whether the presenter gets a shared or a new
 * instance depends on each provider's binding. The static helpers each set a single field from a
 * given provider. They do no null check on the instance, so they fail with an ordinary
 * NullPointerException when given null.
 */
package com.cysato.app.presenters;

import android.content.Context;

import com.cysato.app.models.managers.interfaces.LocationManager;
import com.cysato.app.models.managers.interfaces.ParkingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainFragmentPresenter_MembersInjector implements MembersInjector<MainFragmentPresenter> {
  private final Provider<ParkingManager> mParkingManagerProvider;

  private final Provider<LocationManager> mLocationManagerProvider;

  private final Provider<Context> mContextProvider;

  public MainFragmentPresenter_MembersInjector(
      Provider<ParkingManager> mParkingManagerProvider,
      Provider<LocationManager> mLocationManagerProvider,
      Provider<Context> mContextProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null provider is stored
    // and fails only when get() is called during injection.
    assert mParkingManagerProvider != null;
    this.mParkingManagerProvider = mParkingManagerProvider;
    assert mLocationManagerProvider != null;
    this.mLocationManagerProvider = mLocationManagerProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<MainFragmentPresenter> create(
      Provider<ParkingManager> mParkingManagerProvider,
      Provider<LocationManager> mLocationManagerProvider,
      Provider<Context> mContextProvider) {
    return new MainFragmentPresenter_MembersInjector(
        mParkingManagerProvider, mLocationManagerProvider, mContextProvider);
  }

  @Override
  public void injectMembers(MainFragmentPresenter instance) {
    // Throws an explicit exception on null so the failure names the cause instead of coming from
    // the field writes below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; a provider that throws leaves the later fields unset.
    instance.mParkingManager = mParkingManagerProvider.get();
    instance.mLocationManager = mLocationManagerProvider.get();
    instance.mContext = mContextProvider.get();
  }

  public static void injectMParkingManager(
      MainFragmentPresenter instance, Provider<ParkingManager> mParkingManagerProvider) {
    instance.mParkingManager = mParkingManagerProvider.get();
  }

  public static void injectMLocationManager(
      MainFragmentPresenter instance, Provider<LocationManager> mLocationManagerProvider) {
    instance.mLocationManager = mLocationManagerProvider.get();
  }

  public static void injectMContext(
      MainFragmentPresenter instance, Provider<Context> mContextProvider) {
    instance.mContext = mContextProvider.get();
  }
}
