package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.UniqueContributionsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the contributors API from its Retrofit.
 */
public final class NetworkModule_ProvideUniqueContributionsApiFactory implements Factory<UniqueContributionsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideUniqueContributionsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UniqueContributionsApi get() {
    return provideUniqueContributionsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideUniqueContributionsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideUniqueContributionsApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static UniqueContributionsApi provideUniqueContributionsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUniqueContributionsApi(retrofit));
  }
}
