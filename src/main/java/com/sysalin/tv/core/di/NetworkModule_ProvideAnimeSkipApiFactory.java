/*
 * Supplies an AnimeSkipApi. Each get() fetches a Retrofit from the provider and passes it to
 * NetworkModule.provideAnimeSkipApi. The module result is null-checked before it is returned.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.AnimeSkipApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAnimeSkipApiFactory implements Factory<AnimeSkipApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAnimeSkipApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnimeSkipApi get() {
    return provideAnimeSkipApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAnimeSkipApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAnimeSkipApiFactory(retrofitProvider);
  }

  public static AnimeSkipApi provideAnimeSkipApi(Retrofit retrofit) {
    // A null from the module method raises a NullPointerException here rather than letting null
    // reach code that injects AnimeSkipApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAnimeSkipApi(retrofit));
  }
}
