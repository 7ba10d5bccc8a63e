/*
 * Supplies an AniSkipApi to the Dagger graph. Each get() asks the injected provider for a Retrofit
 * and hands it to NetworkModule.provideAniSkipApi. The factory keeps no instance of its own.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.remote.api.AniSkipApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAniSkipApiFactory implements Factory<AniSkipApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAniSkipApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AniSkipApi get() {
    return provideAniSkipApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAniSkipApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAniSkipApiFactory(retrofitProvider);
  }

  public static AniSkipApi provideAniSkipApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null API fails here instead of at its first use.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAniSkipApi(retrofit));
  }
}
