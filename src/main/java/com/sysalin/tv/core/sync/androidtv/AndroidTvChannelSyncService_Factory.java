package com.sysalin.tv.core.sync.androidtv;

import android.content.Context;

import com.sysalin.tv.core.recommendations.TvRecommendationManager;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Supplies AndroidTvChannelSyncService with six dependencies. The manager comes through
 * managerProvider, so resolving this service can also construct an AndroidTvChannelManager.
 */
public final class AndroidTvChannelSyncService_Factory implements Factory<AndroidTvChannelSyncService> {
  private final Provider<Context> contextProvider;

  private final Provider<AndroidTvChannelManager> managerProvider;

  private final Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<TvRecommendationManager> tvRecommendationManagerProvider;

  /**
   * Only stores the providers. Nothing is resolved until get() runs, so creating the factory
   * touches none of the dependencies.
   */
  private AndroidTvChannelSyncService_Factory(Provider<Context> contextProvider,
      Provider<AndroidTvChannelManager> managerProvider,
      Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<TvRecommendationManager> tvRecommendationManagerProvider) {
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
    this.cwEnrichmentCacheProvider = cwEnrichmentCacheProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.tvRecommendationManagerProvider = tvRecommendationManagerProvider;
  }

  @Override
  public AndroidTvChannelSyncService get() {
    // Arguments are evaluated left to right, so the Context is resolved before the manager and the
    // recommendation manager comes last. An exception from any provider stops construction, and no
    // service is returned.
    return newInstance(contextProvider.get(), managerProvider.get(), cwEnrichmentCacheProvider.get(), layoutPreferenceDataStoreProvider.get(), traktSettingsDataStoreProvider.get(), tvRecommendationManagerProvider.get());
  }

  public static AndroidTvChannelSyncService_Factory create(Provider<Context> contextProvider,
      Provider<AndroidTvChannelManager> managerProvider,
      Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<TvRecommendationManager> tvRecommendationManagerProvider) {
    return new AndroidTvChannelSyncService_Factory(contextProvider, managerProvider, cwEnrichmentCacheProvider, layoutPreferenceDataStoreProvider, traktSettingsDataStoreProvider, tvRecommendationManagerProvider);
  }

  /**
   * Lets callers that already hold all six dependencies build the service without going through
   * providers.
   */
  public static AndroidTvChannelSyncService newInstance(Context context,
      AndroidTvChannelManager manager, ContinueWatchingEnrichmentCache cwEnrichmentCache,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      TraktSettingsDataStore traktSettingsDataStore, TvRecommendationManager tvRecommendationManager) {
    return new AndroidTvChannelSyncService(context, manager, cwEnrichmentCache, layoutPreferenceDataStore, traktSettingsDataStore, tvRecommendationManager);
  }
}
