package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.AddonApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the addon API from the addon Retrofit. Nothing is kept between get() calls.
 */
public final class NetworkModule_ProvideAddonApiFactory implements Factory<AddonApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAddonApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AddonApi get() {
    return provideAddonApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAddonApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAddonApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static AddonApi provideAddonApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAddonApi(retrofit));
  }
}
