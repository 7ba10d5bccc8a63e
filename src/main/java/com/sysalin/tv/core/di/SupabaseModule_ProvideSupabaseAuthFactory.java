package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.auth.Auth;

/**
 * Returns the Auth plugin of whatever client the provider yields.
 */
public final class SupabaseModule_ProvideSupabaseAuthFactory implements Factory<Auth> {
  private final Provider<SupabaseClient> clientProvider;

  private SupabaseModule_ProvideSupabaseAuthFactory(Provider<SupabaseClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Auth get() {
    return provideSupabaseAuth(clientProvider.get());
  }

  public static SupabaseModule_ProvideSupabaseAuthFactory create(
      Provider<SupabaseClient> clientProvider) {
    return new SupabaseModule_ProvideSupabaseAuthFactory(clientProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static Auth provideSupabaseAuth(SupabaseClient client) {
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideSupabaseAuth(client));
  }
}
