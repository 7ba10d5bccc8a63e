/*
 * Builds MetaRepositoryImpl objects from a Context, an AddonApi, an AddonRepository and a
 * ServerCatalog. get() resolves the four stored providers in that order and forwards them to
 * newInstance, the only place here that calls the MetaRepositoryImpl constructor.
 */
package com.sysalin.tv.data.repository;

import android.content.Context;

import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.remote.api.AddonApi;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MetaRepositoryImpl_Factory implements Factory<MetaRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<AddonApi> apiProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<ServerCatalog> serverCatalogProvider;

  /**
   * Only create() reaches this constructor; it stores the providers without resolving any of them.
   */
  private MetaRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider, Provider<AddonRepository> addonRepositoryProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.serverCatalogProvider = serverCatalogProvider;
  }

  @Override
  public MetaRepositoryImpl get() {
    // ServerCatalog is resolved last; when it comes from ServerCatalog_Factory, its own
    // construction also takes an AddonRepository.
    return newInstance(contextProvider.get(), apiProvider.get(), addonRepositoryProvider.get(), serverCatalogProvider.get());
  }

  public static MetaRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<AddonApi> apiProvider, Provider<AddonRepository> addonRepositoryProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    return new MetaRepositoryImpl_Factory(contextProvider, apiProvider, addonRepositoryProvider, serverCatalogProvider);
  }

  /**
   * Takes already-resolved dependencies and bypasses the providers; the argument order matches the
   * constructor.
   */
  public static MetaRepositoryImpl newInstance(Context context, AddonApi api,
      AddonRepository addonRepository, ServerCatalog serverCatalog) {
    return new MetaRepositoryImpl(context, api, addonRepository, serverCatalog);
  }
}
