/*
 * Builds the Retrofit named for the anime-skip GraphQL endpoint. It combines an OkHttpClient and a
 * Moshi from two providers through NetworkModule.provideAnimeSkipGqlRetrofit. The shape matches
 * the AniSkip Retrofit factory, but it calls a different module method, so the two instances can
 * be configured independently.
 */
package com.sysalin.tv.core.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAnimeSkipGqlRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  private NetworkModule_ProvideAnimeSkipGqlRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are queried afresh on every call. Whether the same client or Moshi comes back
    // each time depends on those providers, not on this factory.
    return provideAnimeSkipGqlRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static NetworkModule_ProvideAnimeSkipGqlRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new NetworkModule_ProvideAnimeSkipGqlRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  public static Retrofit provideAnimeSkipGqlRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
    // The static form lets callers that already hold a client and a Moshi get the same
    // null-checked result without going through the providers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAnimeSkipGqlRetrofit(okHttpClient, moshi));
  }
}
