/*
 * Supplies the custom server auth OkHttpClient by calling the module on each get(). The factory
 * keeps no state, so create() hands out one shared instance.
 */
package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideCustomServerAuthHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideCustomServerAuthHttpClient();
  }

  public static NetworkModule_ProvideCustomServerAuthHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideCustomServerAuthHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCustomServerAuthHttpClient());
  }

  /**
   * The JVM builds INSTANCE only when create() first touches this holder, and it does so once
   * across threads.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvideCustomServerAuthHttpClientFactory INSTANCE = new NetworkModule_ProvideCustomServerAuthHttpClientFactory();
  }
}
