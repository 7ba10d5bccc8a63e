/*
 * Supplies the SimklApiClient by pulling an OkHttpClient, a SimklApiConfiguration and an
 * AndroidSimklAuthStorage from three providers inside get() and passing them, in that order, to
 * NetworkModule.INSTANCE.provideSimklApiClient. Nothing is cached here: every get() asks each
 * provider again and calls the module again, so any single-instance behaviour must come from the
 * providers passed to create().
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage;
import com.sysalin.tv.data.simkl.SimklApiClient;
import com.sysalin.tv.data.simkl.SimklApiConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * Combines the Simkl client, its configuration and the auth storage into the Simkl API client.
 */
public final class NetworkModule_ProvideSimklApiClientFactory implements Factory<SimklApiClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SimklApiConfiguration> configurationProvider;

  private final Provider<AndroidSimklAuthStorage> authStorageProvider;

  /**
   * Private, so create() is the only way to build one; it only stores the providers and calls none
   * of them.
   */
  private NetworkModule_ProvideSimklApiClientFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SimklApiConfiguration> configurationProvider,
      Provider<AndroidSimklAuthStorage> authStorageProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.configurationProvider = configurationProvider;
    this.authStorageProvider = authStorageProvider;
  }

  @Override
  public SimklApiClient get() {
    // Java evaluates arguments left to right, so the client provider runs first and the auth
    // storage provider last.
    return provideSimklApiClient(okHttpClientProvider.get(), configurationProvider.get(), authStorageProvider.get());
  }

  public static NetworkModule_ProvideSimklApiClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SimklApiConfiguration> configurationProvider,
      Provider<AndroidSimklAuthStorage> authStorageProvider) {
    return new NetworkModule_ProvideSimklApiClientFactory(okHttpClientProvider, configurationProvider, authStorageProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static SimklApiClient provideSimklApiClient(
      OkHttpClient okHttpClient, SimklApiConfiguration configuration,
      AndroidSimklAuthStorage authStorage) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSimklApiClient(okHttpClient, configuration, authStorage));
  }
}
