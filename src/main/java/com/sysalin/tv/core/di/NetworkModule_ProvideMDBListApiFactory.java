package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.MDBListApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the MDBList ratings API from its Retrofit.
 */
public final class NetworkModule_ProvideMDBListApiFactory implements Factory<MDBListApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMDBListApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MDBListApi get() {
    return provideMDBListApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMDBListApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMDBListApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static MDBListApi provideMDBListApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMDBListApi(retrofit));
  }
}
