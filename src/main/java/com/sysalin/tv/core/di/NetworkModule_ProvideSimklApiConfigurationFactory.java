/*
 * Exposes the SimklApiConfiguration from NetworkModule. The module method needs no inputs, so
 * create() hands out one shared factory instead of building a new one for each request.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.simkl.SimklApiConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideSimklApiConfigurationFactory implements Factory<SimklApiConfiguration> {
  @Override
  public SimklApiConfiguration get() {
    // Calls the module on every get(), so any caching of the configuration itself must come from
    // the module method.
    return provideSimklApiConfiguration();
  }

  public static NetworkModule_ProvideSimklApiConfigurationFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SimklApiConfiguration provideSimklApiConfiguration() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSimklApiConfiguration());
  }

  /**
   * Holder idiom: the JVM initializes INSTANCE once, on the first call to create(), with no
   * explicit locking.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvideSimklApiConfigurationFactory INSTANCE = new NetworkModule_ProvideSimklApiConfigurationFactory();
  }
}
