/*
 * Derives the OkHttpClient for Trakt from another OkHttpClient supplied by the injected provider.
 * get() fetches that base client and returns whatever NetworkModule.provideTraktOkHttpClient
 * builds from it.
 */
package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideTraktOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideTraktOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    // The base client is fetched on each call. A null result from the module fails in
    // checkNotNullFromProvides rather than being returned.
    return provideTraktOkHttpClient(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideTraktOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideTraktOkHttpClientFactory(okHttpClientProvider);
  }

  public static OkHttpClient provideTraktOkHttpClient(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTraktOkHttpClient(okHttpClient));
  }
}
