/*
 * Builds AndroidTvChannelSyncService from seven dependencies: an Android Context, a
 * TraktProgressService, a WatchProgressRepository, watched-item, watch-progress and layout
 * preferences, and a channel publisher. The create method only records the providers, so nothing
 * is resolved until get() runs. get() then collects one value from each provider and forwards them
 * through newInstance to the service constructor. The factory holds no mutable state beyond its
 * final provider fields.
 */
package com.sysalin.tv.core.sync.androidtv;

import android.content.Context;

import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.WatchProgressPreferences;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.repository.TraktProgressService;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Supplies AndroidTvChannelSyncService with seven dependencies. The publisher comes through
 * channelPublisherProvider, so resolving this service can also construct an AndroidTvChannelManager.
 */
public final class AndroidTvChannelSyncService_Factory implements Factory<AndroidTvChannelSyncService> {
  private final Provider<Context> contextProvider;

  private final Provider<TraktProgressService> traktProgressServiceProvider;

  /**
   * Shares the WatchedItemsPreferences type with WatchedItemsSyncService_Factory. Whether both
   * services get the same instance is decided by how that type is bound, not by either factory.
   */
  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<WatchProgressPreferences> watchProgressPreferencesProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  /**
   * Typed as AndroidTvChannelPublisher rather than a concrete class, so any binding of that type
   * can be supplied without changing this factory.
   */
  private final Provider<AndroidTvChannelPublisher> channelPublisherProvider;

  /**
   * Private, so create is the only path from outside to a factory instance. The seven providers
   * are stored in the same order they arrive, without checks.
   */
  private AndroidTvChannelSyncService_Factory(Provider<Context> contextProvider,
      Provider<TraktProgressService> traktProgressServiceProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<AndroidTvChannelPublisher> channelPublisherProvider) {
    this.contextProvider = contextProvider;
    this.traktProgressServiceProvider = traktProgressServiceProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.watchProgressPreferencesProvider = watchProgressPreferencesProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.channelPublisherProvider = channelPublisherProvider;
  }

  @Override
  public AndroidTvChannelSyncService get() {
    // Arguments are evaluated left to right, so the Context is resolved first and the publisher
    // comes last. An exception from any provider stops construction, and no service is returned.
    return newInstance(contextProvider.get(), traktProgressServiceProvider.get(), watchedItemsPreferencesProvider.get(), watchProgressRepositoryProvider.get(), watchProgressPreferencesProvider.get(), layoutPreferenceDataStoreProvider.get(), channelPublisherProvider.get());
  }

  /**
   * Calling create does not touch any provider, so it only allocates the factory and cannot fail
   * because a dependency is not yet available.
   */
  public static AndroidTvChannelSyncService_Factory create(Provider<Context> contextProvider,
      Provider<TraktProgressService> traktProgressServiceProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchProgressPreferences> watchProgressPreferencesProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<AndroidTvChannelPublisher> channelPublisherProvider) {
    return new AndroidTvChannelSyncService_Factory(contextProvider, traktProgressServiceProvider, watchedItemsPreferencesProvider, watchProgressRepositoryProvider, watchProgressPreferencesProvider, layoutPreferenceDataStoreProvider, channelPublisherProvider);
  }

  /**
   * Lets callers that already hold all seven dependencies build the service without going through
   * providers.
   */
  public static AndroidTvChannelSyncService newInstance(Context context,
      TraktProgressService traktProgressService, WatchedItemsPreferences watchedItemsPreferences,
      WatchProgressRepository watchProgressRepository,
      WatchProgressPreferences watchProgressPreferences,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      AndroidTvChannelPublisher channelPublisher) {
    // Each call returns a distinct service. The seven parameter types are all different, so a
    // mismatched argument order is caught at compile time.
    return new AndroidTvChannelSyncService(context, traktProgressService, watchedItemsPreferences, watchProgressRepository, watchProgressPreferences, layoutPreferenceDataStore, channelPublisher);
  }
}
