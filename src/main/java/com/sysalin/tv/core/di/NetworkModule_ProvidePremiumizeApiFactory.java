package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.PremiumizeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the Premiumize API from its Retrofit.
 */
public final class NetworkModule_ProvidePremiumizeApiFactory implements Factory<PremiumizeApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePremiumizeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PremiumizeApi get() {
    return providePremiumizeApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePremiumizeApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePremiumizeApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static PremiumizeApi providePremiumizeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePremiumizeApi(retrofit));
  }
}
