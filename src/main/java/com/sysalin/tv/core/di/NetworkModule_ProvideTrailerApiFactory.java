package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.TrailerApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the trailer API from its Retrofit.
 */
public final class NetworkModule_ProvideTrailerApiFactory implements Factory<TrailerApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTrailerApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TrailerApi get() {
    return provideTrailerApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTrailerApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTrailerApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static TrailerApi provideTrailerApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTrailerApi(retrofit));
  }
}
