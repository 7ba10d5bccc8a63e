package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.TraktApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the Trakt API from the Trakt Retrofit.
 */
public final class NetworkModule_ProvideTraktApiFactory implements Factory<TraktApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideTraktApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TraktApi get() {
    return provideTraktApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTraktApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTraktApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static TraktApi provideTraktApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTraktApi(retrofit));
  }
}
