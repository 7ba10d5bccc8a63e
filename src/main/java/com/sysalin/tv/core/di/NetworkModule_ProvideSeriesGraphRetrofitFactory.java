/*
 * Supplies the Retrofit for the SeriesGraph service by reading an OkHttpClient and a Moshi from
 * two providers and passing both to NetworkModule.INSTANCE. The providers are read only inside
 * get(), not at construction, so building the factory sets up no network objects.
 */
package com.sysalin.tv.core.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Combines the shared client and Moshi into the SeriesGraph Retrofit.
 */
public final class NetworkModule_ProvideSeriesGraphRetrofitFactory implements Factory<Retrofit> {
  /**
   * Read again on each get(); this class keeps no client or Retrofit of its own.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  private NetworkModule_ProvideSeriesGraphRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    return provideSeriesGraphRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static NetworkModule_ProvideSeriesGraphRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new NetworkModule_ProvideSeriesGraphRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static Retrofit provideSeriesGraphRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
    // Static, so a caller that already holds both values can skip the providers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSeriesGraphRetrofit(okHttpClient, moshi));
  }
}
