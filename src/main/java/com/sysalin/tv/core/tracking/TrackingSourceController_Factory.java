/*
 * Builds TrackingSourceController from ten dependencies. They are: a settings store, two tracking
 * registries, startup and watched-item sync services, watched-item and watch-progress preferences,
 * a watched-series state holder, a continue-watching enrichment cache and the profile manager. The
 * factory stores ten providers through create and calls none of them until get(). get() resolves
 * them in parameter order and passes the values through newInstance to the controller constructor.
 * One dependency is a WatchedItemsSyncService, so depending on how that provider is bound, a
 * single get() may trigger a chain of further resolutions.
 */
package com.sysalin.tv.core.tracking;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.sync.WatchedItemsSyncService;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrackingSourceController_Factory implements Factory<TrackingSourceController> {
  private final Provider<TraktSettingsDataStore> settingsDataStoreProvider;

  /**
   * WatchedItemsSyncService_Factory requests this same registry type. Whether both receive one
   * shared registry depends on its binding, not on either factory.
   */
  private final Provider<TrackingProgressProviderRegistry> progressProvidersProvider;

  private final Provider<TrackingLibraryProviderRegistry> libraryProvidersProvider;

  private final Provider<StartupSyncService> startupSyncServiceProvider;

  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

  /**
   * If this provider is backed by WatchedItemsSyncService_Factory, resolving it inside get() also
   * resolves that service's eight dependencies.
   */
  private final Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider;

  private final Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

  private final Provider<ContinueWatchingEnrichmentCache> continueWatchingEnrichmentCacheProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Private. The ten providers arrive in the same order as the controller's constructor parameters
   * and are stored without null checks.
   */
  private TrackingSourceController_Factory(
      Provider<TraktSettingsDataStore> settingsDataStoreProvider,
      Provider<TrackingProgressProviderRegistry> progressProvidersProvider,
      Provider<TrackingLibraryProviderRegistry> libraryProvidersProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<ContinueWatchingEnrichmentCache> continueWatchingEnrichmentCacheProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.progressProvidersProvider = progressProvidersProvider;
    this.libraryProvidersProvider = libraryProvidersProvider;
    this.startupSyncServiceProvider = startupSyncServiceProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.watchProgressPreferencesProvider = watchProgressPreferencesProvider;
    this.watchedItemsSyncServiceProvider = watchedItemsSyncServiceProvider;
    this.watchedSeriesStateHolderProvider = watchedSeriesStateHolderProvider;
    this.continueWatchingEnrichmentCacheProvider = continueWatchingEnrichmentCacheProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public TrackingSourceController get() {
    // Providers are called from settingsDataStoreProvider through profileManagerProvider, and an
    // exception from one stops the rest. For example, a failure in startupSyncServiceProvider
    // leaves the six later providers uncalled and returns no controller.
    return newInstance(settingsDataStoreProvider.get(), progressProvidersProvider.get(), libraryProvidersProvider.get(), startupSyncServiceProvider.get(), watchedItemsPreferencesProvider.get(), watchProgressPreferencesProvider.get(), watchedItemsSyncServiceProvider.get(), watchedSeriesStateHolderProvider.get(), continueWatchingEnrichmentCacheProvider.get(), profileManagerProvider.get());
  }

  public static TrackingSourceController_Factory create(
      Provider<TraktSettingsDataStore> settingsDataStoreProvider,
      Provider<TrackingProgressProviderRegistry> progressProvidersProvider,
      Provider<TrackingLibraryProviderRegistry> libraryProvidersProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<ContinueWatchingEnrichmentCache> continueWatchingEnrichmentCacheProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new TrackingSourceController_Factory(settingsDataStoreProvider, progressProvidersProvider, libraryProvidersProvider, startupSyncServiceProvider, watchedItemsPreferencesProvider, watchProgressPreferencesProvider, watchedItemsSyncServiceProvider, watchedSeriesStateHolderProvider, continueWatchingEnrichmentCacheProvider, profileManagerProvider);
  }

  /**
   * All ten parameter types differ, so reordering arguments here or in the constructor call is
   * caught by the compiler. Each call returns a new controller.
   */
  public static TrackingSourceController newInstance(TraktSettingsDataStore settingsDataStore,
      TrackingProgressProviderRegistry progressProviders,
      TrackingLibraryProviderRegistry libraryProviders, StartupSyncService startupSyncService,
      WatchedItemsPreferences watchedItemsPreferences,
      WatchProgressPreferences watchProgressPreferences,
      WatchedItemsSyncService watchedItemsSyncService,
      WatchedSeriesStateHolder watchedSeriesStateHolder,
      ContinueWatchingEnrichmentCache continueWatchingEnrichmentCache,
      ProfileManager profileManager) {
    return new TrackingSourceController(settingsDataStore, progressProviders, libraryProviders, startupSyncService, watchedItemsPreferences, watchProgressPreferences, watchedItemsSyncService, watchedSeriesStateHolder, continueWatchingEnrichmentCache, profileManager);
  }
}
