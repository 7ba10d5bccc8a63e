/*
 * Builds AmbientSlideLoader objects for Dagger from seven providers, covering the Android Context,
 * the addon and catalog repositories, the layout and TMDB setting stores, and a preview enricher.
 * create only stores the providers. get resolves each one and passes the values to newInstance,
 * which calls the constructor. AmbientModeViewModel_Factory consumes this loader type through its
 * own loader provider.
 */
package com.sysalin.tv.ui.screens.ambient;

import android.content.Context;

import com.sysalin.tv.core.tmdb.MetaPreviewEnricher;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.CatalogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Holds only final providers, so get can be called any number of times, and each call yields a new
 * loader object.
 */
public final class AmbientSlideLoader_Factory implements Factory<AmbientSlideLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<ServerCatalog> serverCatalogProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

  private final Provider<MetaPreviewEnricher> metaPreviewEnricherProvider;

  /**
   * Private constructor, so create is the only way in. Providers are stored unchecked and
   * unresolved.
   */
  private AmbientSlideLoader_Factory(Provider<Context> contextProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<ServerCatalog> serverCatalogProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MetaPreviewEnricher> metaPreviewEnricherProvider) {
    this.contextProvider = contextProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.serverCatalogProvider = serverCatalogProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.tmdbSettingsDataStoreProvider = tmdbSettingsDataStoreProvider;
    this.metaPreviewEnricherProvider = metaPreviewEnricherProvider;
  }

  /**
   * Providers are asked left to right, Context first and the enricher last. A failure in any one
   * means no loader is built and the remaining providers are not queried.
   */
  @Override
  public AmbientSlideLoader get() {
    return newInstance(contextProvider.get(), addonRepositoryProvider.get(), serverCatalogProvider.get(), catalogRepositoryProvider.get(), layoutPreferenceDataStoreProvider.get(), tmdbSettingsDataStoreProvider.get(), metaPreviewEnricherProvider.get());
  }

  public static AmbientSlideLoader_Factory create(Provider<Context> contextProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<ServerCatalog> serverCatalogProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MetaPreviewEnricher> metaPreviewEnricherProvider) {
    return new AmbientSlideLoader_Factory(contextProvider, addonRepositoryProvider, serverCatalogProvider, catalogRepositoryProvider, layoutPreferenceDataStoreProvider, tmdbSettingsDataStoreProvider, metaPreviewEnricherProvider);
  }

  /**
   * Parameter order mirrors AmbientSlideLoader's constructor. Reordering or adding a dependency
   * there requires the matching change here, in get and in create.
   */
  public static AmbientSlideLoader newInstance(Context context, AddonRepository addonRepository,
      ServerCatalog serverCatalog, CatalogRepository catalogRepository,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      TmdbSettingsDataStore tmdbSettingsDataStore, MetaPreviewEnricher metaPreviewEnricher) {
    return new AmbientSlideLoader(context, addonRepository, serverCatalog, catalogRepository, layoutPreferenceDataStore, tmdbSettingsDataStore, metaPreviewEnricher);
  }
}
