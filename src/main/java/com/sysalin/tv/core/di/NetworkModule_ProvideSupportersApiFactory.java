package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.SupportersApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the supporters API from its Retrofit.
 */
public final class NetworkModule_ProvideSupportersApiFactory implements Factory<SupportersApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideSupportersApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SupportersApi get() {
    return provideSupportersApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSupportersApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSupportersApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static SupportersApi provideSupportersApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSupportersApi(retrofit));
  }
}
