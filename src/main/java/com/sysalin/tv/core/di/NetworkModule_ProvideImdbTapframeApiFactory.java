package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.ImdbTapframeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the IMDb episode ratings API from its Retrofit.
 */
public final class NetworkModule_ProvideImdbTapframeApiFactory implements Factory<ImdbTapframeApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideImdbTapframeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ImdbTapframeApi get() {
    return provideImdbTapframeApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideImdbTapframeApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideImdbTapframeApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static ImdbTapframeApi provideImdbTapframeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideImdbTapframeApi(retrofit));
  }
}
