/*
 * Supplies the Simkl OkHttpClient with no inputs. Each get() asks the module again, so whether
 * callers share one client depends on the module or on scoping outside this factory.
 */
package com.sysalin.tv.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideSimklOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideSimklOkHttpClient();
  }

  public static NetworkModule_ProvideSimklOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null from the module throws here instead of reaching callers.
   */
  public static OkHttpClient provideSimklOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSimklOkHttpClient());
  }

  private static final class InstanceHolder {
    static final NetworkModule_ProvideSimklOkHttpClientFactory INSTANCE = new NetworkModule_ProvideSimklOkHttpClientFactory();
  }
}
