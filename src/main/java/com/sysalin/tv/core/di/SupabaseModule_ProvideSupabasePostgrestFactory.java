package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.postgrest.Postgrest;

/**
 * Returns the Postgrest plugin of whatever client the provider yields.
 */
public final class SupabaseModule_ProvideSupabasePostgrestFactory implements Factory<Postgrest> {
  private final Provider<SupabaseClient> clientProvider;

  private SupabaseModule_ProvideSupabasePostgrestFactory(Provider<SupabaseClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Postgrest get() {
    return provideSupabasePostgrest(clientProvider.get());
  }

  public static SupabaseModule_ProvideSupabasePostgrestFactory create(
      Provider<SupabaseClient> clientProvider) {
    return new SupabaseModule_ProvideSupabasePostgrestFactory(clientProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static Postgrest provideSupabasePostgrest(SupabaseClient client) {
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideSupabasePostgrest(client));
  }
}
