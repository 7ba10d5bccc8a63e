/*
 * Produces SimklIdResolver objects from an OkHttp client and a SimklApiConfiguration. create()
 * stores the two providers, and get() resolves them and passes the results to newInstance, which
 * calls the constructor.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.data.simkl.SimklApiConfiguration;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class SimklIdResolver_Factory implements Factory<SimklIdResolver> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SimklApiConfiguration> simklConfigProvider;

  private SimklIdResolver_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SimklApiConfiguration> simklConfigProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.simklConfigProvider = simklConfigProvider;
  }

  @Override
  public SimklIdResolver get() {
    // The HTTP client is resolved before the configuration, and a new resolver is constructed on
    // each call.
    return newInstance(okHttpClientProvider.get(), simklConfigProvider.get());
  }

  public static SimklIdResolver_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SimklApiConfiguration> simklConfigProvider) {
    return new SimklIdResolver_Factory(okHttpClientProvider, simklConfigProvider);
  }

  /**
   * Direct construction path for callers that already hold a client and a configuration.
   */
  public static SimklIdResolver newInstance(OkHttpClient okHttpClient,
      SimklApiConfiguration simklConfig) {
    return new SimklIdResolver(okHttpClient, simklConfig);
  }
}
