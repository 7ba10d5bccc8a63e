/*
 * Builds a new ProgramBuilder from a Context provider. create() keeps the provider, and each get()
 * asks it for a Context and passes that to newInstance(), which runs the constructor.
 */
package com.sysalin.tv.core.recommendations;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProgramBuilder_Factory implements Factory<ProgramBuilder> {
  private final Provider<Context> contextProvider;

  private ProgramBuilder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProgramBuilder get() {
    return newInstance(contextProvider.get());
  }

  public static ProgramBuilder_Factory create(Provider<Context> contextProvider) {
    return new ProgramBuilder_Factory(contextProvider);
  }

  public static ProgramBuilder newInstance(Context context) {
    return new ProgramBuilder(context);
  }
}
