package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.IntroDbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Builds the IntroDB API from its Retrofit.
 */
public final class NetworkModule_ProvideIntroDbApiFactory implements Factory<IntroDbApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideIntroDbApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IntroDbApi get() {
    return provideIntroDbApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideIntroDbApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideIntroDbApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails here with an exception, so callers never receive null.
   */
  public static IntroDbApi provideIntroDbApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideIntroDbApi(retrofit));
  }
}
