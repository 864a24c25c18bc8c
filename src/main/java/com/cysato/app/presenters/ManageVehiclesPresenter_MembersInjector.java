/*
 * Sets the one injected field of ManageVehiclesPresenter by calling get() on its provider, both in
 * injectMembers and in the static helper. Only injectMembers rejects a null instance.
 */
package com.cysato.app.presenters;

import com.cysato.app.models.managers.interfaces.ParkingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageVehiclesPresenter_MembersInjector
    implements MembersInjector<ManageVehiclesPresenter> {
  private final Provider<ParkingManager> mParkingManagerProvider;

  public ManageVehiclesPresenter_MembersInjector(Provider<ParkingManager> mParkingManagerProvider) {
    // Checked only when Java assertions are enabled.
    assert mParkingManagerProvider != null;
    this.mParkingManagerProvider = mParkingManagerProvider;
  }

  public static MembersInjector<ManageVehiclesPresenter> create(
      Provider<ParkingManager> mParkingManagerProvider) {
    return new ManageVehiclesPresenter_MembersInjector(mParkingManagerProvider);
  }

  @Override
  public void injectMembers(ManageVehiclesPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each injection, so the instance received depends on the provider's binding.
    instance.mParkingManager = mParkingManagerProvider.get();
  }

  public static void injectMParkingManager(
      ManageVehiclesPresenter instance, Provider<ParkingManager> mParkingManagerProvider) {
    instance.mParkingManager = mParkingManagerProvider.get();
  }
}
