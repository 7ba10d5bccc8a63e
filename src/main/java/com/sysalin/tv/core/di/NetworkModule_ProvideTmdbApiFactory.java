package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the TMDB API from the TMDB Retrofit.
 */
public final class NetworkModule_ProvideTmdbApiFactory implements Factory<TmdbApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTmdbApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TmdbApi get() {
    return provideTmdbApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTmdbApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTmdbApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static TmdbApi provideTmdbApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbApi(retrofit));
  }
}
