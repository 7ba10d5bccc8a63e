package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.TorboxApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the Torbox API from its Retrofit.
 */
public final class NetworkModule_ProvideTorboxApiFactory implements Factory<TorboxApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTorboxApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TorboxApi get() {
    return provideTorboxApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTorboxApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTorboxApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static TorboxApi provideTorboxApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTorboxApi(retrofit));
  }
}
