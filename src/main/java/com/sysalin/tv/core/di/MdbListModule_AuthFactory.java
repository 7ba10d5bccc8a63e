/*
 * Supplies MdbListAuthRepository by giving an HTTP client, the MDBList configuration and an auth
 * store to MdbListModule.INSTANCE.auth. The configuration comes from the type that
 * MdbListModule_ConfigurationFactory returns, and the HTTP client needs that same configuration.
 * This means the configuration can feed this factory both directly and through the client.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.mdblist.MdbListAuthRepository;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListConfiguration;
import com.sysalin.tv.data.mdblist.MdbListHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_AuthFactory implements Factory<MdbListAuthRepository> {
  private final Provider<MdbListHttpClient> httpProvider;

  private final Provider<MdbListConfiguration> configurationProvider;

  private final Provider<MdbListAuthStore> storeProvider;

  private MdbListModule_AuthFactory(Provider<MdbListHttpClient> httpProvider,
      Provider<MdbListConfiguration> configurationProvider,
      Provider<MdbListAuthStore> storeProvider) {
    this.httpProvider = httpProvider;
    this.configurationProvider = configurationProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public MdbListAuthRepository get() {
    // Dependencies are resolved in the order http, configuration, store, and each call builds a
    // new repository.
    return auth(httpProvider.get(), configurationProvider.get(), storeProvider.get());
  }

  public static MdbListModule_AuthFactory create(Provider<MdbListHttpClient> httpProvider,
      Provider<MdbListConfiguration> configurationProvider,
      Provider<MdbListAuthStore> storeProvider) {
    return new MdbListModule_AuthFactory(httpProvider, configurationProvider, storeProvider);
  }

  public static MdbListAuthRepository auth(MdbListHttpClient http,
      MdbListConfiguration configuration, MdbListAuthStore store) {
    // The module's result is passed through a null check that throws rather than returning null.
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.auth(http, configuration, store));
  }
}
