package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.SeriesGraphApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the SeriesGraph API from its Retrofit.
 */
public final class NetworkModule_ProvideSeriesGraphApiFactory implements Factory<SeriesGraphApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideSeriesGraphApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SeriesGraphApi get() {
    return provideSeriesGraphApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSeriesGraphApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSeriesGraphApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static SeriesGraphApi provideSeriesGraphApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSeriesGraphApi(retrofit));
  }
}
