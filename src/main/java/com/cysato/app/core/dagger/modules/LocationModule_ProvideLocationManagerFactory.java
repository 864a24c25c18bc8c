/*
 * Supplies LocationModule's LocationManager to the dependency graph: create() wraps the module,
 * and each get() calls provideLocationManager() anew, so any reuse of one instance is up to that
 * method; a null result throws NullPointerException with the message shown.
 */
package com.cysato.app.core.dagger.modules;

import com.cysato.app.models.managers.interfaces.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that asks LocationModule for the location manager each time get() is called.
 */
public final class LocationModule_ProvideLocationManagerFactory implements Factory<LocationManager> {
  private final LocationModule module;

  public LocationModule_ProvideLocationManagerFactory(LocationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationManager get() {
    return Preconditions.checkNotNull(
        module.provideLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationManager> create(LocationModule module) {
    return new LocationModule_ProvideLocationManagerFactory(module);
  }
}
