/*
 * Builds LayoutSettingsViewModel instances for Dagger from eight providers. create stores the
 * providers in a new factory, and each get call pulls one value from every provider and hands them
 * to newInstance, which calls the view model constructor. The factory holds no other state, so it
 * can be asked for any number of instances. Whether those instances share dependencies depends
 * only on what the providers return. The parameter order is the same in every method here:
 * context, the layout, stream badge, Trakt and trailer settings stores, the add-on and meta
 * repositories, then the catalog settings sync service. It must match the view model constructor.
 */
package com.sysalin.tv.ui.screens.settings;

import android.content.Context;

import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LayoutSettingsViewModel_Factory implements Factory<LayoutSettingsViewModel> {
  /**
   * Supplies the Android Context that is passed first to the view model. It is read on every get
   * call rather than once, so a later get sees whatever this provider returns at that time.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider;

  /**
   * Private, so instances come only through create. It stores the eight providers as given,
   * without null checks, and calls none of them, so no dependency is built until get runs.
   */
  private LayoutSettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider) {
    this.contextProvider = contextProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.streamBadgeSettingsDataStoreProvider = streamBadgeSettingsDataStoreProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.trailerSettingsDataStoreProvider = trailerSettingsDataStoreProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.homeCatalogSettingsSyncServiceProvider = homeCatalogSettingsSyncServiceProvider;
  }

  @Override
  public LayoutSettingsViewModel get() {
    // The eight provider calls run left to right in argument order before newInstance runs. If any
    // provider throws, no view model is made and the exception propagates out of get.
    return newInstance(contextProvider.get(), layoutPreferenceDataStoreProvider.get(), streamBadgeSettingsDataStoreProvider.get(), traktSettingsDataStoreProvider.get(), trailerSettingsDataStoreProvider.get(), addonRepositoryProvider.get(), metaRepositoryProvider.get(), homeCatalogSettingsSyncServiceProvider.get());
  }

  /**
   * Returns a fresh factory on every call and caches nothing, so two create calls with the same
   * providers yield two distinct factories.
   */
  public static LayoutSettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<HomeCatalogSettingsSyncService> homeCatalogSettingsSyncServiceProvider) {
    return new LayoutSettingsViewModel_Factory(contextProvider, layoutPreferenceDataStoreProvider, streamBadgeSettingsDataStoreProvider, traktSettingsDataStoreProvider, trailerSettingsDataStoreProvider, addonRepositoryProvider, metaRepositoryProvider, homeCatalogSettingsSyncServiceProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can build the view model without any
   * providers. It passes its arguments straight to the constructor in the same order.
   */
  public static LayoutSettingsViewModel newInstance(Context context,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      StreamBadgeSettingsDataStore streamBadgeSettingsDataStore,
      TraktSettingsDataStore traktSettingsDataStore,
      TrailerSettingsDataStore trailerSettingsDataStore, AddonRepository addonRepository,
      MetaRepository metaRepository, HomeCatalogSettingsSyncService homeCatalogSettingsSyncService) {
    return new LayoutSettingsViewModel(context, layoutPreferenceDataStore, streamBadgeSettingsDataStore, traktSettingsDataStore, trailerSettingsDataStore, addonRepository, metaRepository, homeCatalogSettingsSyncService);
  }
}
