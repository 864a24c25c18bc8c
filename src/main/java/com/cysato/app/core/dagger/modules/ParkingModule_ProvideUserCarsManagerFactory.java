/*
 * Dagger Factory for ParkingManager. Each get() calls the module's provideUserCarsManager and
 * throws a NullPointerException with the given message if it returns null. create() wraps a module
 * in a new factory, and the static proxy calls the provider method directly, without the null
 * check.
 */
package com.cysato.app.core.dagger.modules;

import com.cysato.app.models.managers.interfaces.ParkingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ParkingModule_ProvideUserCarsManagerFactory implements Factory<ParkingManager> {
  private final ParkingModule module;

  public ParkingModule_ProvideUserCarsManagerFactory(ParkingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ParkingManager get() {
    return Preconditions.checkNotNull(
        module.provideUserCarsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ParkingManager> create(ParkingModule module) {
    return new ParkingModule_ProvideUserCarsManagerFactory(module);
  }

  /** Proxies {@link ParkingModule#provideUserCarsManager()}. */
  public static ParkingManager proxyProvideUserCarsManager(ParkingModule instance) {
    return instance.provideUserCarsManager();
  }
}
