/*
 * Dagger injector that fills a ContactsPresenter's mParkingManager field from a provider; create
 * builds one and injectMembers does the assignment.
 */
package com.cysato.app.presenters;

import com.cysato.app.models.managers.interfaces.ParkingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsPresenter_MembersInjector
    implements MembersInjector<ContactsPresenter> {
  private final Provider<ParkingManager> mParkingManagerProvider;

  public ContactsPresenter_MembersInjector(Provider<ParkingManager> mParkingManagerProvider) {
    assert mParkingManagerProvider != null;
    this.mParkingManagerProvider = mParkingManagerProvider;
  }

  public static MembersInjector<ContactsPresenter> create(
      Provider<ParkingManager> mParkingManagerProvider) {
    return new ContactsPresenter_MembersInjector(mParkingManagerProvider);
  }

  @Override
  public void injectMembers(ContactsPresenter instance) {
    // A null instance fails at once with a NullPointerException that has a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mParkingManager = mParkingManagerProvider.get();
  }

  /**
   * Static form used without an injector instance. It has no null check, so a null instance throws
   * on the field write.
   */
  public static void injectMParkingManager(
      ContactsPresenter instance, Provider<ParkingManager> mParkingManagerProvider) {
    instance.mParkingManager = mParkingManagerProvider.get();
  }
}
