/*
 * Creates CatalogOrderViewModel objects for Dagger from five providers. create stores the
 * providers, and get resolves one value from each and passes them to newInstance, which calls the
 * constructor. Nothing is fetched before get, and each get builds a fresh ViewModel.
 */
package com.sysalin.tv.ui.screens.addon;

import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService;
import com.sysalin.tv.data.local.CollectionsDataStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.domain.repository.AddonRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Immutable holder of the five providers, so one factory can be reused for any number of get
 * calls.
 */
public final class CatalogOrderViewModel_Factory implements Factory<CatalogOrderViewModel> {
  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<CollectionsDataStore> collectionsDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider;

  private final Provider<ServerCatalog> serverCatalogProvider;

  /**
   * Private, so only create builds the factory. Providers are kept as given and are not checked
   * for null.
   */
  private CatalogOrderViewModel_Factory(Provider<AddonRepository> addonRepositoryProvider,
      Provider<CollectionsDataStore> collectionsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.collectionsDataStoreProvider = collectionsDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.homeCatalogSettingsSyncServiceProvider = homeCatalogSettingsSyncServiceProvider;
    this.serverCatalogProvider = serverCatalogProvider;
  }

  /**
   * Arguments are evaluated left to right, so the addon repository provider is asked first and the
   * server catalog provider last. An exception from any one stops the rest, and no ViewModel is
   * built.
   */
  @Override
  public CatalogOrderViewModel get() {
    return newInstance(addonRepositoryProvider.get(), collectionsDataStoreProvider.get(), layoutPreferenceDataStoreProvider.get(), homeCatalogSettingsSyncServiceProvider.get(), serverCatalogProvider.get());
  }

  public static CatalogOrderViewModel_Factory create(
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<CollectionsDataStore> collectionsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider,
      Provider<ServerCatalog> serverCatalogProvider) {
    return new CatalogOrderViewModel_Factory(addonRepositoryProvider, collectionsDataStoreProvider, layoutPreferenceDataStoreProvider, homeCatalogSettingsSyncServiceProvider, serverCatalogProvider);
  }

  /**
   * Argument order must match CatalogOrderViewModel's constructor. Adding a dependency there means
   * adding a new field, constructor parameter, create parameter and get argument here too.
   */
  public static CatalogOrderViewModel newInstance(AddonRepository addonRepository,
      CollectionsDataStore collectionsDataStore,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      HomeCatalogSettingsSyncService homeCatalogSettingsSyncService, ServerCatalog serverCatalog) {
    return new CatalogOrderViewModel(addonRepository, collectionsDataStore, layoutPreferenceDataStore, homeCatalogSettingsSyncService, serverCatalog);
  }
}
