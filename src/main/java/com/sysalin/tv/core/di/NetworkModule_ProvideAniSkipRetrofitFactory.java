/*
 * Produces the Retrofit instance for AniSkip. On every get() it resolves an OkHttpClient and a
 * Moshi from its two providers and passes both to NetworkModule.provideAniSkipRetrofit. It stores
 * no result, so this class never reuses a Retrofit between calls. The AniSkipApi factory takes a
 * Retrofit provider as its input.
 */
package com.sysalin.tv.core.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAniSkipRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  private NetworkModule_ProvideAniSkipRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates the arguments left to right, so the client is resolved before Moshi. A
    // failure in either provider stops the call before the module method runs.
    return provideAniSkipRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static NetworkModule_ProvideAniSkipRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new NetworkModule_ProvideAniSkipRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  public static Retrofit provideAniSkipRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAniSkipRetrofit(okHttpClient, moshi));
  }
}
