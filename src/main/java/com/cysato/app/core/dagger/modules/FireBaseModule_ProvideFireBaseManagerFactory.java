/*
 * Dagger Factory for FireBaseManager. Each get() calls the module's provideFireBaseManager and
 * throws a NullPointerException with the given message if it returns null. create() wraps a module
 * in a new factory, and the static proxy calls the provider method directly, without that null
 * check.
 */
package com.cysato.app.core.dagger.modules;

import com.cysato.app.models.managers.interfaces.FireBaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FireBaseModule_ProvideFireBaseManagerFactory implements Factory<FireBaseManager> {
  private final FireBaseModule module;

  public FireBaseModule_ProvideFireBaseManagerFactory(FireBaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FireBaseManager get() {
    // Each call reaches the provider afresh, so any reuse of one instance across calls depends on
    // the scoping applied around this factory.
    return Preconditions.checkNotNull(
        module.provideFireBaseManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FireBaseManager> create(FireBaseModule module) {
    return new FireBaseModule_ProvideFireBaseManagerFactory(module);
  }

  /** Proxies {@link FireBaseModule#provideFireBaseManager()}. */
  public static FireBaseManager proxyProvideFireBaseManager(FireBaseModule instance) {
    return instance.provideFireBaseManager();
  }
}
