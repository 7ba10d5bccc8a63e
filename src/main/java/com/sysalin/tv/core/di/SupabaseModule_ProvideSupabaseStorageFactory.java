package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;
import io.github.jan.supabase.storage.Storage;

/**
 * Returns the Storage plugin of whatever client the provider yields.
 */
public final class SupabaseModule_ProvideSupabaseStorageFactory implements Factory<Storage> {
  private final Provider<SupabaseClient> clientProvider;

  private SupabaseModule_ProvideSupabaseStorageFactory(Provider<SupabaseClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Storage get() {
    return provideSupabaseStorage(clientProvider.get());
  }

  public static SupabaseModule_ProvideSupabaseStorageFactory create(
      Provider<SupabaseClient> clientProvider) {
    return new SupabaseModule_ProvideSupabaseStorageFactory(clientProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static Storage provideSupabaseStorage(SupabaseClient client) {
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideSupabaseStorage(client));
  }
}
