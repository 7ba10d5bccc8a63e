/*
 * Supplies MdbListApiClient by passing an HTTP client, an auth repository and an auth store to
 * MdbListModule.INSTANCE.api. Its first two inputs have the types returned by
 * MdbListModule_HttpFactory and MdbListModule_AuthFactory. get resolves all three on each call,
 * and the static api method does the same work for callers that already hold them.
 */
package com.sysalin.tv.core.di;

import com.sysalin.tv.data.mdblist.MdbListApiClient;
import com.sysalin.tv.data.mdblist.MdbListAuthRepository;
import com.sysalin.tv.data.mdblist.MdbListAuthStore;
import com.sysalin.tv.data.mdblist.MdbListHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MdbListModule_ApiFactory implements Factory<MdbListApiClient> {
  private final Provider<MdbListHttpClient> httpProvider;

  private final Provider<MdbListAuthRepository> authProvider;

  private final Provider<MdbListAuthStore> storeProvider;

  private MdbListModule_ApiFactory(Provider<MdbListHttpClient> httpProvider,
      Provider<MdbListAuthRepository> authProvider, Provider<MdbListAuthStore> storeProvider) {
    this.httpProvider = httpProvider;
    this.authProvider = authProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public MdbListApiClient get() {
    // Each call asks the three providers again, so the client is only as shared as its inputs.
    return api(httpProvider.get(), authProvider.get(), storeProvider.get());
  }

  public static MdbListModule_ApiFactory create(Provider<MdbListHttpClient> httpProvider,
      Provider<MdbListAuthRepository> authProvider, Provider<MdbListAuthStore> storeProvider) {
    return new MdbListModule_ApiFactory(httpProvider, authProvider, storeProvider);
  }

  public static MdbListApiClient api(MdbListHttpClient http, MdbListAuthRepository auth,
      MdbListAuthStore store) {
    // checkNotNullFromProvides throws if the module returns null, so a caller of this factory
    // never receives a null client.
    return Preconditions.checkNotNullFromProvides(MdbListModule.INSTANCE.api(http, auth, store));
  }
}
