/*
 * Supplies an OkHttpClient for addon traffic by passing a Context and a base OkHttpClient to
 * NetworkModule.INSTANCE.provideAddonPermissiveOkHttpClient. Both the input and the output have
 * the OkHttpClient type, so the base client must come from a separate binding.
 */
package com.sysalin.tv.core.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAddonPermissiveOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  /**
   * Base client that the module method receives as its second argument.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideAddonPermissiveOkHttpClientFactory(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideAddonPermissiveOkHttpClient(contextProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideAddonPermissiveOkHttpClientFactory create(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideAddonPermissiveOkHttpClientFactory(contextProvider, okHttpClientProvider);
  }

  /**
   * The null check throws if the module returns null instead of a client.
   */
  public static OkHttpClient provideAddonPermissiveOkHttpClient(Context context,
      OkHttpClient baseOkHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAddonPermissiveOkHttpClient(context, baseOkHttpClient));
  }
}
