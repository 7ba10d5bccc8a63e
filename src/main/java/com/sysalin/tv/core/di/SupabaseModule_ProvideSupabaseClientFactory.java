package com.sysalin.tv.core.di;

import com.sysalin.tv.domain.model.ServerConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;

/**
 * Builds a Supabase client for the given backend on each get(). No instance is kept here.
 */
public final class SupabaseModule_ProvideSupabaseClientFactory implements Factory<SupabaseClient> {
  private final Provider<ServerConfiguration> configurationProvider;

  private SupabaseModule_ProvideSupabaseClientFactory(
      Provider<ServerConfiguration> configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  @Override
  public SupabaseClient get() {
    return provideSupabaseClient(configurationProvider.get());
  }

  public static SupabaseModule_ProvideSupabaseClientFactory create(
      Provider<ServerConfiguration> configurationProvider) {
    return new SupabaseModule_ProvideSupabaseClientFactory(configurationProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static SupabaseClient provideSupabaseClient(ServerConfiguration configuration) {
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideSupabaseClient(configuration));
  }
}
