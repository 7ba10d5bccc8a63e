/*
 * Builds WatchProgressRepositoryImpl objects for Dagger from fifteen providers. They cover local
 * preference stores for watch progress, watched items, Trakt settings and layout, the progress and
 * watched-items sync services, the auth and profile managers, metadata and TMDB lookups, tracking
 * registries, a watch-state mutation store, ServerWatched and an AddonEventDispatcher. create
 * stores the providers, get resolves all fifteen left to right and passes them to newInstance,
 * which calls the repository constructor. No provider is touched until get runs, and each call
 * makes a new repository.
 */
package com.sysalin.tv.data.repository;

import com.sysalin.tv.core.auth.AuthManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.sync.WatchProgressSyncService;
import com.sysalin.tv.core.sync.WatchStateMutationStore;
import com.sysalin.tv.core.sync.WatchedItemsSyncService;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry;
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.mediaserver.ServerWatched;
import com.sysalin.tv.domain.repository.MetaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WatchProgressRepositoryImpl_Factory implements Factory<WatchProgressRepositoryImpl> {
  /**
   * Together with the Trakt settings, layout and watched-items providers, this provider supplies
   * the local stores the repository is built with.
   */
  private final Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  /**
   * The two sync service providers are resolved fourth and sixth in get, with the watched-items
   * preferences between them, following the constructor's parameter order.
   */
  private final Provider<WatchProgressSyncService> watchProgressSyncServiceProvider;

  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Supplies a TrackingProgressProviderRegistry; the field name ends in Provider twice because the
   * registry's own parameter is named trackingProgressProviders.
   */
  private final Provider<TrackingProgressProviderRegistry> trackingProgressProvidersProvider;

  private final Provider<TrackingHistoryWriterRegistry> trackingHistoryWritersProvider;

  /**
   * Supplies the WatchStateMutationStore, passed to the constructor under the parameter name
   * mutationStore.
   */
  private final Provider<WatchStateMutationStore> mutationStoreProvider;

  private final Provider<ServerWatched> serverWatchedProvider;

  /**
   * AddonEventDispatcher needs no import because it lives in this same package.
   */
  private final Provider<AddonEventDispatcher> addonEventDispatcherProvider;

  /**
   * Private, so only create builds the factory; its fifteen parameters must stay in the order that
   * get and newInstance use.
   */
  private WatchProgressRepositoryImpl_Factory(
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<WatchProgressSyncService> watchProgressSyncServiceProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider,
      Provider<AuthManager> authManagerProvider, Provider<MetaRepository> metaRepositoryProvider,
      Provider<TmdbService> tmdbServiceProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<TrackingProgressProviderRegistry> trackingProgressProvidersProvider,
      Provider<TrackingHistoryWriterRegistry> trackingHistoryWritersProvider,
      Provider<WatchStateMutationStore> mutationStoreProvider,
      Provider<ServerWatched> serverWatchedProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider) {
    this.watchProgressPreferencesProvider = watchProgressPreferencesProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.watchProgressSyncServiceProvider = watchProgressSyncServiceProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.watchedItemsSyncServiceProvider = watchedItemsSyncServiceProvider;
    this.authManagerProvider = authManagerProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.trackingProgressProvidersProvider = trackingProgressProvidersProvider;
    this.trackingHistoryWritersProvider = trackingHistoryWritersProvider;
    this.mutationStoreProvider = mutationStoreProvider;
    this.serverWatchedProvider = serverWatchedProvider;
    this.addonEventDispatcherProvider = addonEventDispatcherProvider;
  }

  @Override
  public WatchProgressRepositoryImpl get() {
    // The fifteen get calls run in the order written, so watch progress preferences are resolved
    // first and the AddonEventDispatcher last; if one provider throws, the providers after it are
    // not called and no repository is made.
    return newInstance(watchProgressPreferencesProvider.get(), traktSettingsDataStoreProvider.get(), layoutPreferenceDataStoreProvider.get(), watchProgressSyncServiceProvider.get(), watchedItemsPreferencesProvider.get(), watchedItemsSyncServiceProvider.get(), authManagerProvider.get(), metaRepositoryProvider.get(), tmdbServiceProvider.get(), profileManagerProvider.get(), trackingProgressProvidersProvider.get(), trackingHistoryWritersProvider.get(), mutationStoreProvider.get(), serverWatchedProvider.get(), addonEventDispatcherProvider.get());
  }

  /**
   * Stores the providers without resolving any, so the factory can exist before its dependencies
   * can be built.
   */
  public static WatchProgressRepositoryImpl_Factory create(
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<WatchProgressSyncService> watchProgressSyncServiceProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchedItemsSyncService> watchedItemsSyncServiceProvider,
      Provider<AuthManager> authManagerProvider, Provider<MetaRepository> metaRepositoryProvider,
      Provider<TmdbService> tmdbServiceProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<TrackingProgressProviderRegistry> trackingProgressProvidersProvider,
      Provider<TrackingHistoryWriterRegistry> trackingHistoryWritersProvider,
      Provider<WatchStateMutationStore> mutationStoreProvider,
      Provider<ServerWatched> serverWatchedProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider) {
    return new WatchProgressRepositoryImpl_Factory(watchProgressPreferencesProvider, traktSettingsDataStoreProvider, layoutPreferenceDataStoreProvider, watchProgressSyncServiceProvider, watchedItemsPreferencesProvider, watchedItemsSyncServiceProvider, authManagerProvider, metaRepositoryProvider, tmdbServiceProvider, profileManagerProvider, trackingProgressProvidersProvider, trackingHistoryWritersProvider, mutationStoreProvider, serverWatchedProvider, addonEventDispatcherProvider);
  }

  /**
   * Constructs the repository from ready values without providers. All fifteen parameter types
   * differ, so an argument in the wrong position fails to compile. A new constructor dependency
   * must be added here, in get, as a field, and in the constructor and create.
   */
  public static WatchProgressRepositoryImpl newInstance(
      WatchProgressPreferences watchProgressPreferences,
      TraktSettingsDataStore traktSettingsDataStore,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      WatchProgressSyncService watchProgressSyncService,
      WatchedItemsPreferences watchedItemsPreferences,
      WatchedItemsSyncService watchedItemsSyncService, AuthManager authManager,
      MetaRepository metaRepository, TmdbService tmdbService, ProfileManager profileManager,
      TrackingProgressProviderRegistry trackingProgressProviders,
      TrackingHistoryWriterRegistry trackingHistoryWriters,
      WatchStateMutationStore mutationStore, ServerWatched serverWatched,
      AddonEventDispatcher addonEventDispatcher) {
    // Passes the arguments straight through in the same order they were received, with no checks
    // or defaults applied.
    return new WatchProgressRepositoryImpl(watchProgressPreferences, traktSettingsDataStore, layoutPreferenceDataStore, watchProgressSyncService, watchedItemsPreferences, watchedItemsSyncService, authManager, metaRepository, tmdbService, profileManager, trackingProgressProviders, trackingHistoryWriters, mutationStore, serverWatched, addonEventDispatcher);
  }
}
