/*
 * Builds HomeViewModel instances for the Dagger/Hilt graph. It holds one Provider for each of the
 * view model's 27 constructor arguments and resolves them only when get() is called. The graph
 * calls create() with all 27 providers, and the private constructor stores them unchanged. Each
 * later get() takes a value from every provider in declaration order and passes them to
 * newInstance, which calls the HomeViewModel constructor. The static newInstance also lets code
 * that already holds the dependencies build the view model without any providers. The constructor,
 * create, get and newInstance share one parameter order, so all four must change together.
 */
package com.sysalin.tv.ui.screens.home;

import android.content.Context;

import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.recommendations.TvRecommendationManager;
import com.sysalin.tv.core.sync.StartupSyncService;
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher;
import com.sysalin.tv.core.tmdb.TmdbMetadataService;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore;
import com.sysalin.tv.data.local.CollectionsDataStore;
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache;
import com.sysalin.tv.data.local.EpisodeShuffleStore;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
import com.sysalin.tv.data.mediaserver.ServerCatalog;
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository;
import com.sysalin.tv.data.repository.MDBListRepository;
import com.sysalin.tv.data.trailer.TrailerService;
import com.sysalin.tv.domain.model.EpisodeShuffle;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.CatalogRepository;
import com.sysalin.tv.domain.repository.LibraryRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Implements Dagger's Factory so the graph can use it as a Provider of HomeViewModel. The factory
 * keeps no view model of its own, so each get() returns a separately constructed HomeViewModel.
 * Whether the dependencies inside those view models are shared depends only on how each provider
 * is bound.
 */
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Every provider field is final and is only stored here, never called at construction. Building
   * the factory therefore creates or loads none of the dependencies; that work is deferred to each
   * get().
   */
  private final Provider<Context> appContextProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<StartupSyncService> startupSyncServiceProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  /**
   * LibraryRepository, WatchProgressRepository, MetaRepository, LayoutPreferenceDataStore,
   * PlayerSettingsDataStore, WatchedSeriesStateHolder and ProfileManager are also requested by
   * LibraryViewModel_Factory. Whether both screens see the same objects depends on how those types
   * are bound.
   */
  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<EpisodeShuffleStore> episodeShuffleStoreProvider;

  /**
   * EpisodeShuffle is a separate type from the EpisodeShuffleStore above, and each fills its own
   * constructor slot, the ninth and eighth arguments respectively.
   */
  private final Provider<EpisodeShuffle> episodeShuffleProvider;

  private final Provider<CollectionsDataStore> collectionsDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

  private final Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<TmdbMetadataService> tmdbMetadataServiceProvider;

  private final Provider<MDBListRepository> mdbListRepositoryProvider;

  private final Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider;

  private final Provider<TrailerService> trailerServiceProvider;

  private final Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

  private final Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<TvRecommendationManager> tvRecommendationManagerProvider;

  /**
   * ServerCatalog is also injected into LibraryServersViewModel, so this binding reaches both
   * screens. Whether they share one instance depends on its scope.
   */
  private final Provider<ServerCatalog> serverCatalogProvider;

  private final Provider<MetaPreviewEnricher> metaPreviewEnricherProvider;

  /**
   * Private, so instances come only from create(). No provider is checked here, so a null one is
   * accepted silently. It only fails, with a NullPointerException, when get() calls it.
   */
  private HomeViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<EpisodeShuffleStore> episodeShuffleStoreProvider,
      Provider<EpisodeShuffle> episodeShuffleProvider,
      Provider<CollectionsDataStore> collectionsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider,
      Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider,
      Provider<TrailerService> trailerServiceProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<TvRecommendationManager> tvRecommendationManagerProvider,
      Provider<ServerCatalog> serverCatalogProvider,
      Provider<MetaPreviewEnricher> metaPreviewEnricherProvider) {
    // Because every field is final, Java rejects the constructor if any assignment is missing.
    // Adding a dependency therefore means adding a field, a parameter here and in create(), an
    // assignment, a get() call and a newInstance parameter together.
    this.appContextProvider = appContextProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.startupSyncServiceProvider = startupSyncServiceProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.episodeShuffleStoreProvider = episodeShuffleStoreProvider;
    this.episodeShuffleProvider = episodeShuffleProvider;
    this.collectionsDataStoreProvider = collectionsDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.tmdbSettingsDataStoreProvider = tmdbSettingsDataStoreProvider;
    this.mdbListSettingsDataStoreProvider = mdbListSettingsDataStoreProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.authSessionNoticeDataStoreProvider = authSessionNoticeDataStoreProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.tmdbMetadataServiceProvider = tmdbMetadataServiceProvider;
    this.mdbListRepositoryProvider = mdbListRepositoryProvider;
    this.imdbEpisodeRatingsRepositoryProvider = imdbEpisodeRatingsRepositoryProvider;
    this.trailerServiceProvider = trailerServiceProvider;
    this.watchedSeriesStateHolderProvider = watchedSeriesStateHolderProvider;
    this.cwEnrichmentCacheProvider = cwEnrichmentCacheProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.tvRecommendationManagerProvider = tvRecommendationManagerProvider;
    this.serverCatalogProvider = serverCatalogProvider;
    this.metaPreviewEnricherProvider = metaPreviewEnricherProvider;
  }

  /**
   * Calls every provider on each invocation, left to right as Java evaluates arguments:
   * appContextProvider is resolved first and metaPreviewEnricherProvider last. If any provider
   * throws, the call ends before HomeViewModel is constructed. The factory caches nothing, so a
   * retry resolves all 27 again.
   */
  @Override
  public HomeViewModel get() {
    // Routing through newInstance keeps a single place where the argument order is matched to
    // HomeViewModel's constructor.
    return newInstance(appContextProvider.get(), addonRepositoryProvider.get(), startupSyncServiceProvider.get(), catalogRepositoryProvider.get(), watchProgressRepositoryProvider.get(), libraryRepositoryProvider.get(), metaRepositoryProvider.get(), episodeShuffleStoreProvider.get(), episodeShuffleProvider.get(), collectionsDataStoreProvider.get(), layoutPreferenceDataStoreProvider.get(), playerSettingsDataStoreProvider.get(), tmdbSettingsDataStoreProvider.get(), mdbListSettingsDataStoreProvider.get(), traktSettingsDataStoreProvider.get(), authSessionNoticeDataStoreProvider.get(), tmdbServiceProvider.get(), tmdbMetadataServiceProvider.get(), mdbListRepositoryProvider.get(), imdbEpisodeRatingsRepositoryProvider.get(), trailerServiceProvider.get(), watchedSeriesStateHolderProvider.get(), cwEnrichmentCacheProvider.get(), profileManagerProvider.get(), tvRecommendationManagerProvider.get(), serverCatalogProvider.get(), metaPreviewEnricherProvider.get());
  }

  /**
   * Returns a new factory on every call rather than a shared one, because each factory carries the
   * specific providers it was given.
   */
  public static HomeViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<StartupSyncService> startupSyncServiceProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<EpisodeShuffleStore> episodeShuffleStoreProvider,
      Provider<EpisodeShuffle> episodeShuffleProvider,
      Provider<CollectionsDataStore> collectionsDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<AuthSessionNoticeDataStore> authSessionNoticeDataStoreProvider,
      Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider,
      Provider<ImdbEpisodeRatingsRepository> imdbEpisodeRatingsRepositoryProvider,
      Provider<TrailerService> trailerServiceProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<ContinueWatchingEnrichmentCache> cwEnrichmentCacheProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<TvRecommendationManager> tvRecommendationManagerProvider,
      Provider<ServerCatalog> serverCatalogProvider,
      Provider<MetaPreviewEnricher> metaPreviewEnricherProvider) {
    return new HomeViewModel_Factory(appContextProvider, addonRepositoryProvider, startupSyncServiceProvider, catalogRepositoryProvider, watchProgressRepositoryProvider, libraryRepositoryProvider, metaRepositoryProvider, episodeShuffleStoreProvider, episodeShuffleProvider, collectionsDataStoreProvider, layoutPreferenceDataStoreProvider, playerSettingsDataStoreProvider, tmdbSettingsDataStoreProvider, mdbListSettingsDataStoreProvider, traktSettingsDataStoreProvider, authSessionNoticeDataStoreProvider, tmdbServiceProvider, tmdbMetadataServiceProvider, mdbListRepositoryProvider, imdbEpisodeRatingsRepositoryProvider, trailerServiceProvider, watchedSeriesStateHolderProvider, cwEnrichmentCacheProvider, profileManagerProvider, tvRecommendationManagerProvider, serverCatalogProvider, metaPreviewEnricherProvider);
  }

  /**
   * Takes dependencies that are already resolved and always constructs a fresh HomeViewModel. It
   * keeps no reference to the arguments afterwards, so the caller decides how long they live.
   */
  public static HomeViewModel newInstance(Context appContext, AddonRepository addonRepository,
      StartupSyncService startupSyncService, CatalogRepository catalogRepository,
      WatchProgressRepository watchProgressRepository, LibraryRepository libraryRepository,
      MetaRepository metaRepository, EpisodeShuffleStore episodeShuffleStore,
      EpisodeShuffle episodeShuffle, CollectionsDataStore collectionsDataStore,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      PlayerSettingsDataStore playerSettingsDataStore, TmdbSettingsDataStore tmdbSettingsDataStore,
      MDBListSettingsDataStore mdbListSettingsDataStore,
      TraktSettingsDataStore traktSettingsDataStore,
      AuthSessionNoticeDataStore authSessionNoticeDataStore, TmdbService tmdbService,
      TmdbMetadataService tmdbMetadataService, MDBListRepository mdbListRepository,
      ImdbEpisodeRatingsRepository imdbEpisodeRatingsRepository, TrailerService trailerService,
      WatchedSeriesStateHolder watchedSeriesStateHolder,
      ContinueWatchingEnrichmentCache cwEnrichmentCache, ProfileManager profileManager,
      TvRecommendationManager tvRecommendationManager, ServerCatalog serverCatalog,
      MetaPreviewEnricher metaPreviewEnricher) {
    // Arguments are positional and must follow HomeViewModel's constructor exactly, from
    // appContext first to metaPreviewEnricher twenty-seventh.
    return new HomeViewModel(appContext, addonRepository, startupSyncService, catalogRepository, watchProgressRepository, libraryRepository, metaRepository, episodeShuffleStore, episodeShuffle, collectionsDataStore, layoutPreferenceDataStore, playerSettingsDataStore, tmdbSettingsDataStore, mdbListSettingsDataStore, traktSettingsDataStore, authSessionNoticeDataStore, tmdbService, tmdbMetadataService, mdbListRepository, imdbEpisodeRatingsRepository, trailerService, watchedSeriesStateHolder, cwEnrichmentCache, profileManager, tvRecommendationManager, serverCatalog, metaPreviewEnricher);
  }
}
