/*
 * Creates TraktAuthService objects for Dagger from an Android Context, the TraktApi, the
 * TraktAuthDataStore and the AuthSessionNoticeDataStore. create stores the four providers, get
 * resolves them in that order and passes the results to newInstance, which calls the service
 * constructor. Each get call yields a new service object; sharing one instance would have to come
 * from how the binding is scoped.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.data.local.AuthSessionNoticeDataStore;
import com.sysalin.tv.data.local.TraktAuthDataStore;
import com.sysalin.tv.data.remote.api.TraktApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TraktAuthService_Factory implements Factory<TraktAuthService> {
  private final Provider<Context> contextProvider;

  private final Provider<TraktApi> traktApiProvider;

  private final Provider<TraktAuthDataStore> traktAuthDataStoreProvider;

  /**
   * A second store type beside TraktAuthDataStore; since the two types differ, swapping these
   * providers in create or the constructor fails to compile.
   */
  private final Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider;

  private TraktAuthService_Factory(Provider<Context> contextProvider,
      Provider<TraktApi> traktApiProvider, Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.traktApiProvider = traktApiProvider;
    this.traktAuthDataStoreProvider = traktAuthDataStoreProvider;
    this.authSessionNoticeDataStoreProvider = authSessionNoticeDataStoreProvider;
  }

  @Override
  public TraktAuthService get() {
    // The Context is resolved first and the notice store last, matching the constructor's
    // parameter order.
    return newInstance(contextProvider.get(), traktApiProvider.get(), traktAuthDataStoreProvider.get(), authSessionNoticeDataStoreProvider.get());
  }

  public static TraktAuthService_Factory create(Provider<Context> contextProvider,
      Provider<TraktApi> traktApiProvider, Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider) {
    return new TraktAuthService_Factory(contextProvider, traktApiProvider, traktAuthDataStoreProvider, authSessionNoticeDataStoreProvider);
  }

  /**
   * Builds the service from ready values, for callers that have no providers.
   */
  public static TraktAuthService newInstance(Context context, TraktApi traktApi,
      TraktAuthDataStore traktAuthDataStore,
      AuthSessionNoticeDataStore authSessionNoticeDataStore) {
    return new TraktAuthService(context, traktApi, traktAuthDataStore, authSessionNoticeDataStore);
  }
}
