/*
 * Supplies CatalogRepositoryImpl objects assembled from a Context, an AddonApi, a
 * LayoutPreferenceDataStore and a ServerCatalog. The factory holds one provider per dependency and
 * defers every lookup to get(), which passes the resolved values to newInstance. newInstance is
 * the one call site of the constructor.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.remote.api.AddonApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CatalogRepositoryImpl_Factory implements Factory<CatalogRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<AddonApi> apiProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<ServerCatalog> serverCatalogProvider;

  /**
   * Providers are only stored here; no dependency is looked up until get() runs.
   */
  private CatalogRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.serverCatalogProvider = serverCatalogProvider;
  }

  @Override
  public CatalogRepositoryImpl get() {
    // ServerCatalog is resolved last; through ServerCatalog_Factory its construction takes a
    // Context, ServerRepository and AddonRepository of its own.
    return newInstance(contextProvider.get(), apiProvider.get(), layoutPreferenceDataStoreProvider.get(), serverCatalogProvider.get());
  }

  public static CatalogRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    return new CatalogRepositoryImpl_Factory(contextProvider, apiProvider, layoutPreferenceDataStoreProvider, serverCatalogProvider);
  }

  /**
   * Parameter order is context, api, layout store, server catalog, the same as the constructor.
   */
  public static CatalogRepositoryImpl newInstance(Context context, AddonApi api,
      LayoutPreferenceDataStore layoutPreferenceDataStore, ServerCatalog serverCatalog) {
    return new CatalogRepositoryImpl(context, api, layoutPreferenceDataStore, serverCatalog);
  }
}
