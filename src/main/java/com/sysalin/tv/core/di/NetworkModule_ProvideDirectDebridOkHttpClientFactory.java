package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * Takes the general OkHttpClient as input and returns the client the module derives from it for the
 * debrid services.
 */
public final class NetworkModule_ProvideDirectDebridOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideDirectDebridOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideDirectDebridOkHttpClient(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideDirectDebridOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideDirectDebridOkHttpClientFactory(okHttpClientProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static OkHttpClient provideDirectDebridOkHttpClient(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDirectDebridOkHttpClient(okHttpClient));
  }
}
