package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.RealDebridApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the Real-Debrid API from its Retrofit.
 */
public final class NetworkModule_ProvideRealDebridApiFactory implements Factory<RealDebridApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideRealDebridApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RealDebridApi get() {
    return provideRealDebridApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideRealDebridApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideRealDebridApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static RealDebridApi provideRealDebridApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRealDebridApi(retrofit));
  }
}
