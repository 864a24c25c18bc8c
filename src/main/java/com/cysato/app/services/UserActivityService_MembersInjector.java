/*
 * Assigns the parking manager and location manager fields of a UserActivityService from two
 * providers, calling get() on each at the moment of injection. The static helpers set one field
 * each from a given provider and skip the null check that injectMembers makes.
 */
package com.cysato.app.services;

import com.cysato.app.models.managers.interfaces.LocationManager;
import com.cysato.app.models.managers.interfaces.ParkingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserActivityService_MembersInjector implements MembersInjector<UserActivityService> {
  private final Provider<ParkingManager> mParkingManagerProvider;
  private final Provider<LocationManager> mLocationManagerProvider;

  public UserActivityService_MembersInjector(Provider<ParkingManager> mParkingManagerProvider, Provider<LocationManager> mLocationManagerProvider) {  
    // Assert statements run only when assertions are enabled, so a null provider may otherwise be
    // stored and fail later at get().
    assert mParkingManagerProvider != null;
    this.mParkingManagerProvider = mParkingManagerProvider;
    assert mLocationManagerProvider != null;
    this.mLocationManagerProvider = mLocationManagerProvider;
  }

  public static MembersInjector<UserActivityService> create(Provider<ParkingManager> mParkingManagerProvider, Provider<LocationManager> mLocationManagerProvider) {  
      return new UserActivityService_MembersInjector(mParkingManagerProvider, mLocationManagerProvider);
  }


  @Override
  public void injectMembers(UserActivityService instance) {  
    // A null service fails here with a clear message instead of at the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned directly, so both must stay non-private and in this package.
    instance.mParkingManager = mParkingManagerProvider.get();
    instance.mLocationManager = mLocationManagerProvider.get();
  }

  public static void injectMParkingManager(UserActivityService instance, Provider<ParkingManager> mParkingManagerProvider) {
    instance.mParkingManager = mParkingManagerProvider.get();
  }

  public static void injectMLocationManager(UserActivityService instance, Provider<LocationManager> mLocationManagerProvider) {
    instance.mLocationManager = mLocationManagerProvider.get();
  }
}
