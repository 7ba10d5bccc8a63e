package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.realtime.Realtime;

/**
 * Returns the Realtime plugin of whatever client the provider yields.
 */
public final class SupabaseModule_ProvideSupabaseRealtimeFactory implements Factory<Realtime> {
  private final Provider<SupabaseClient> clientProvider;

  private SupabaseModule_ProvideSupabaseRealtimeFactory(Provider<SupabaseClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Realtime get() {
    return provideSupabaseRealtime(clientProvider.get());
  }

  public static SupabaseModule_ProvideSupabaseRealtimeFactory create(
      Provider<SupabaseClient> clientProvider) {
    return new SupabaseModule_ProvideSupabaseRealtimeFactory(clientProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static Realtime provideSupabaseRealtime(SupabaseClient client) {
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideSupabaseRealtime(client));
  }
}
