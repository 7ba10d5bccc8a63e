package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.ParentalGuideApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the parental guide API from its Retrofit.
 */
public final class NetworkModule_ProvideParentalGuideApiFactory implements Factory<ParentalGuideApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideParentalGuideApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ParentalGuideApi get() {
    return provideParentalGuideApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideParentalGuideApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideParentalGuideApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static ParentalGuideApi provideParentalGuideApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideParentalGuideApi(retrofit));
  }
}
