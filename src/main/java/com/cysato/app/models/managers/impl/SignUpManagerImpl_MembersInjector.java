/*
 * Dagger injector that sets a SignUpManagerImpl's fireBaseManager field from a provider; create
 * builds one and injectMembers does the assignment.
 */
package com.cysato.app.models.managers.impl;

import com.cysato.app.models.managers.interfaces.FireBaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpManagerImpl_MembersInjector
    implements MembersInjector<SignUpManagerImpl> {
  private final Provider<FireBaseManager> fireBaseManagerProvider;

  public SignUpManagerImpl_MembersInjector(Provider<FireBaseManager> fireBaseManagerProvider) {
    assert fireBaseManagerProvider != null;
    this.fireBaseManagerProvider = fireBaseManagerProvider;
  }

  public static MembersInjector<SignUpManagerImpl> create(
      Provider<FireBaseManager> fireBaseManagerProvider) {
    return new SignUpManagerImpl_MembersInjector(fireBaseManagerProvider);
  }

  @Override
  public void injectMembers(SignUpManagerImpl instance) {
    // A null instance fails at once with a NullPointerException that has a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.fireBaseManager = fireBaseManagerProvider.get();
  }

  /**
   * Static form used without an injector instance. It has no null check, so a null instance throws
   * on the field write.
   */
  public static void injectFireBaseManager(
      SignUpManagerImpl instance, Provider<FireBaseManager> fireBaseManagerProvider) {
    instance.fireBaseManager = fireBaseManagerProvider.get();
  }
}
