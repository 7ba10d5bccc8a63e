package com.sysalin.tv.core.di;

import com.sysalin.tv.data.local.ServerConfigurationStore;
import com.sysalin.tv.domain.model.ServerConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Reads the active backend from the store on each get(). No instance is kept here.
 */
public final class SupabaseModule_ProvideActiveServerConfigurationFactory implements Factory<ServerConfiguration> {
  private final Provider<ServerConfigurationStore> storeProvider;

  private SupabaseModule_ProvideActiveServerConfigurationFactory(
      Provider<ServerConfigurationStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ServerConfiguration get() {
    return provideActiveServerConfiguration(storeProvider.get());
  }

  public static SupabaseModule_ProvideActiveServerConfigurationFactory create(
      Provider<ServerConfigurationStore> storeProvider) {
    return new SupabaseModule_ProvideActiveServerConfigurationFactory(storeProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static ServerConfiguration provideActiveServerConfiguration(
      ServerConfigurationStore store) {
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideActiveServerConfiguration(store));
  }
}
