/*
 * Supplies the Context held by a ContextModule to the dependency graph: create() wraps the module,
 * and each get() calls its getContext() again, throwing NullPointerException with the given
 * message if that returns null.
 */
package com.cysato.app.core.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that asks ContextModule for the context each time get() is called.
 */
public final class ContextModule_GetContextFactory implements Factory<Context> {
  private final ContextModule module;

  public ContextModule_GetContextFactory(ContextModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ContextModule module) {
    return new ContextModule_GetContextFactory(module);
  }
}
