/*
 * Builds PlayerViewModel objects for Dagger by holding one Provider for each of the view model's
 * constructor dependencies and resolving them only when a view model is requested. create passes
 * 54 providers to the private constructor, which stores them without calling any of them. get then
 * calls every provider in parameter order and hands the results to newInstance, which is the only
 * place here that invokes the PlayerViewModel constructor. All fields are final and nothing else
 * is stored, so one factory can serve many get calls, and each call builds a fresh instance. Every
 * dependency list in the class must keep the same order as the view model's constructor
 * parameters.
 */
package com.sysalin.tv.ui.screens.player;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore;
import com.sysalin.tv.core.cloud.CloudLibraryRepository;
import com.sysalin.tv.core.debrid.DirectDebridResolver;
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer;
import com.sysalin.tv.core.party.PartyRepository;
import com.sysalin.tv.core.player.EpisodeShufflePlayback;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.player.SubtitleFileCache;
import com.sysalin.tv.core.player.TrailerPlayerPool;
import com.sysalin.tv.core.plugin.PluginManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.recommendations.TvRecommendationManager;
import com.sysalin.tv.core.streams.StreamBadgePresentation;
import com.sysalin.tv.core.streams.YouTubeStreamResolver;
import com.sysalin.tv.core.tmdb.TmdbMetadataService;
import com.sysalin.tv.core.tmdb.TmdbService;
import com.sysalin.tv.core.torrent.TorrentService;
import com.sysalin.tv.core.torrent.TorrentSettings;
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator;
import com.sysalin.tv.data.local.AudioDelayRouteDataStore;
import com.sysalin.tv.data.local.BingeGroupCacheDataStore;
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences;
import com.sysalin.tv.data.local.LayoutPreferenceDataStore;
import com.sysalin.tv.data.local.MDBListSettingsDataStore;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore;
import com.sysalin.tv.data.local.StreamLinkCacheDataStore;
import com.sysalin.tv.data.local.TmdbSettingsDataStore;
import com.sysalin.tv.data.local.TrackPreferenceDataStore;
import com.sysalin.tv.data.local.TrailerSettingsDataStore;
import com.sysalin.tv.data.local.TraktAuthDataStore;
import com.sysalin.tv.data.local.TraktSettingsDataStore;
import com.sysalin.tv.data.local.WatchedItemsPreferences;
import com.sysalin.tv.data.local.WatchedSeriesStateHolder;
import com.sysalin.tv.data.mediaserver.ServerPlayback;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.data.repository.AddonEventDispatcher;
import com.sysalin.tv.data.repository.MDBListRepository;
import com.sysalin.tv.data.repository.ParentalGuideRepository;
import com.sysalin.tv.data.repository.PlaybackIssueReportRepository;
import com.sysalin.tv.data.repository.SkipIntroRepository;
import com.sysalin.tv.data.repository.TraktEpisodeMappingService;
import com.sysalin.tv.data.repository.TraktRelatedService;
import com.sysalin.tv.data.simkl.SimklAuthRepository;
import com.sysalin.tv.data.simkl.SimklRelatedService;
import com.sysalin.tv.data.trailer.TrailerService;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.StreamRepository;
import com.sysalin.tv.domain.repository.SubtitleRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Implements Dagger's Factory contract for PlayerViewModel. get takes no arguments, so every
 * dependency must come from a stored Provider rather than from a call argument, and that includes
 * the Context and the SavedStateHandle. To add, remove or reorder a dependency, change eight
 * matching spots together: the field, the constructor parameter, the constructor assignment, the
 * argument inside get, the create parameter, the create argument, the newInstance parameter and
 * the constructor argument inside newInstance.
 */
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * This is the first of 54 provider fields, one for each PlayerViewModel constructor parameter,
   * declared in that same order. The Context is treated like every other dependency and is
   * resolved only when get runs, never when the factory is built.
   */
  private final Provider<Context> contextProvider;

  /**
   * Slot 2 of 54. Each field keeps the same index in the constructor, create, get and newInstance
   * lists, so slot n here pairs with the nth argument everywhere. For example, slot 2 pairs with
   * watchProgressRepository in newInstance and with watchProgressRepositoryProvider.get() in get.
   */
  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  private final Provider<StreamRepository> streamRepositoryProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<PluginManager> pluginManagerProvider;

  private final Provider<SubtitleRepository> subtitleRepositoryProvider;

  private final Provider<ParentalGuideRepository> parentalGuideRepositoryProvider;

  private final Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider;

  private final Provider<AddonEventDispatcher> addonEventDispatcherProvider;

  private final Provider<TraktEpisodeMappingService> traktEpisodeMappingServiceProvider;

  private final Provider<SkipIntroRepository> skipIntroRepositoryProvider;

  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider;

  private final Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider;

  private final Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider;

  private final Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider;

  private final Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider;

  /**
   * Slot 19 of 54. Like every provider field, it is final and written once by the constructor, so
   * the factory's wiring cannot change after create returns and the factory can be reused for any
   * number of get calls.
   */
  private final Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider;

  private final Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider;

  private final Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider;

  private final Provider<TrackPreferenceDataStore> trackPreferenceDataStoreProvider;

  private final Provider<AudioDelayRouteDataStore> audioDelayRouteDataStoreProvider;

  /**
   * Slots 24 and 25 are separate providers even though their types look related. get resolves each
   * on its own, and whether they hand back shared objects is decided by how each provider is
   * bound, not by this class.
   */
  private final Provider<TorrentService> torrentServiceProvider;

  private final Provider<TorrentSettings> torrentSettingsProvider;

  private final Provider<TmdbService> tmdbServiceProvider;

  private final Provider<TmdbMetadataService> tmdbMetadataServiceProvider;

  private final Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider;

  private final Provider<MDBListRepository> mdbListRepositoryProvider;

  private final Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider;

  private final Provider<TrailerPlayerPool> trailerPlayerPoolProvider;

  private final Provider<TrailerService> trailerServiceProvider;

  private final Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider;

  private final Provider<TraktRelatedService> traktRelatedServiceProvider;

  private final Provider<TraktAuthDataStore> traktAuthDataStoreProvider;

  private final Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider;

  private final Provider<SimklRelatedService> simklRelatedServiceProvider;

  private final Provider<SimklAuthRepository> simklAuthRepositoryProvider;

  private final Provider<DirectDebridResolver> directDebridResolverProvider;

  private final Provider<YouTubeStreamResolver> youTubeStreamResolverProvider;

  private final Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider;

  private final Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider;

  /**
   * Slot 43 of 54. The field is named cloudPlaybackProgressStoreProvider while its type is
   * CloudLibraryPlaybackProgressStore, and the create and newInstance parameters reuse the shorter
   * name. Search by this name, not by the type name, when tracing the wiring.
   */
  private final Provider<CloudLibraryPlaybackProgressStore> cloudPlaybackProgressStoreProvider;

  /**
   * Slot 44 of 54 follows the same naming pattern as slot 43: the name is
   * cloudPlaybackSessionStoreProvider and the type is CloudLibraryPlaybackSessionStore. Keep the
   * two adjacent, because their order is fixed by the view model's constructor.
   */
  private final Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider;

  private final Provider<StreamBadgePresentation> streamBadgePresentationProvider;

  private final Provider<PlaybackIssueReportRepository> playbackIssueReportRepositoryProvider;

  private final Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

  private final Provider<SubtitleFileCache> subtitleFileCacheProvider;

  private final Provider<TvRecommendationManager> tvRecommendationManagerProvider;

  /**
   * Slots 50 and 51 pair with serverPlayback and serverStreams, which share one source line in the
   * constructor and create parameter lists. TorrentSettings and TmdbService do the same. When
   * checking order, count parameters, not lines.
   */
  private final Provider<ServerPlayback> serverPlaybackProvider;

  private final Provider<ServerStreams> serverStreamsProvider;

  private final Provider<PartyRepository> partyRepositoryProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Slot 54 of 54, so get calls this provider last. If any earlier provider throws, this one is
   * never reached and no view model is created.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * The constructor is private, so instances come only from create. It takes the 54 providers in
   * field order and makes no checks. A null provider is stored as it is and fails with a
   * NullPointerException only when get dereferences it, not at creation.
   */
  private PlayerViewModel_Factory(Provider<Context> contextProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<StreamRepository> streamRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<ParentalGuideRepository> parentalGuideRepositoryProvider,
      Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider,
      Provider<TraktEpisodeMappingService> traktEpisodeMappingServiceProvider,
      Provider<SkipIntroRepository> skipIntroRepositoryProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider,
      Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider,
      Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider,
      Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<TrackPreferenceDataStore> trackPreferenceDataStoreProvider,
      Provider<AudioDelayRouteDataStore> audioDelayRouteDataStoreProvider,
      Provider<TorrentService> torrentServiceProvider,
      Provider<TorrentSettings> torrentSettingsProvider, Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<TrailerPlayerPool> trailerPlayerPoolProvider,
      Provider<TrailerService> trailerServiceProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<TraktRelatedService> traktRelatedServiceProvider,
      Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<SimklRelatedService> simklRelatedServiceProvider,
      Provider<SimklAuthRepository> simklAuthRepositoryProvider,
      Provider<DirectDebridResolver> directDebridResolverProvider,
      Provider<YouTubeStreamResolver> youTubeStreamResolverProvider,
      Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider,
      Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider,
      Provider<CloudLibraryPlaybackProgressStore> cloudPlaybackProgressStoreProvider,
      Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider,
      Provider<StreamBadgePresentation> streamBadgePresentationProvider,
      Provider<PlaybackIssueReportRepository> playbackIssueReportRepositoryProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<SubtitleFileCache> subtitleFileCacheProvider,
      Provider<TvRecommendationManager> tvRecommendationManagerProvider,
      Provider<ServerPlayback> serverPlaybackProvider, Provider<ServerStreams> serverStreamsProvider,
      Provider<PartyRepository> partyRepositoryProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Each assignment only stores the Provider and calls no get. Building the factory therefore
    // creates no dependency, and a dependency that is costly or fails to build does so only when a
    // view model is requested.
    this.contextProvider = contextProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.streamRepositoryProvider = streamRepositoryProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.pluginManagerProvider = pluginManagerProvider;
    this.subtitleRepositoryProvider = subtitleRepositoryProvider;
    this.parentalGuideRepositoryProvider = parentalGuideRepositoryProvider;
    this.trackingScrobbleCoordinatorProvider = trackingScrobbleCoordinatorProvider;
    this.addonEventDispatcherProvider = addonEventDispatcherProvider;
    this.traktEpisodeMappingServiceProvider = traktEpisodeMappingServiceProvider;
    this.skipIntroRepositoryProvider = skipIntroRepositoryProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.deviceLocalPlayerPreferencesProvider = deviceLocalPlayerPreferencesProvider;
    this.streamLinkCacheDataStoreProvider = streamLinkCacheDataStoreProvider;
    this.streamBadgeSettingsDataStoreProvider = streamBadgeSettingsDataStoreProvider;
    this.bingeGroupCacheDataStoreProvider = bingeGroupCacheDataStoreProvider;
    this.layoutPreferenceDataStoreProvider = layoutPreferenceDataStoreProvider;
    this.episodeShufflePlaybackProvider = episodeShufflePlaybackProvider;
    this.watchedItemsPreferencesProvider = watchedItemsPreferencesProvider;
    this.watchedSeriesStateHolderProvider = watchedSeriesStateHolderProvider;
    this.trackPreferenceDataStoreProvider = trackPreferenceDataStoreProvider;
    this.audioDelayRouteDataStoreProvider = audioDelayRouteDataStoreProvider;
    this.torrentServiceProvider = torrentServiceProvider;
    this.torrentSettingsProvider = torrentSettingsProvider;
    this.tmdbServiceProvider = tmdbServiceProvider;
    this.tmdbMetadataServiceProvider = tmdbMetadataServiceProvider;
    this.tmdbSettingsDataStoreProvider = tmdbSettingsDataStoreProvider;
    this.mdbListRepositoryProvider = mdbListRepositoryProvider;
    this.mdbListSettingsDataStoreProvider = mdbListSettingsDataStoreProvider;
    this.trailerPlayerPoolProvider = trailerPlayerPoolProvider;
    this.trailerServiceProvider = trailerServiceProvider;
    this.trailerSettingsDataStoreProvider = trailerSettingsDataStoreProvider;
    this.traktRelatedServiceProvider = traktRelatedServiceProvider;
    this.traktAuthDataStoreProvider = traktAuthDataStoreProvider;
    this.traktSettingsDataStoreProvider = traktSettingsDataStoreProvider;
    this.simklRelatedServiceProvider = simklRelatedServiceProvider;
    this.simklAuthRepositoryProvider = simklAuthRepositoryProvider;
    this.directDebridResolverProvider = directDebridResolverProvider;
    this.youTubeStreamResolverProvider = youTubeStreamResolverProvider;
    this.directDebridStreamPreparerProvider = directDebridStreamPreparerProvider;
    this.cloudLibraryRepositoryProvider = cloudLibraryRepositoryProvider;
    this.cloudPlaybackProgressStoreProvider = cloudPlaybackProgressStoreProvider;
    this.cloudPlaybackSessionStoreProvider = cloudPlaybackSessionStoreProvider;
    this.streamBadgePresentationProvider = streamBadgePresentationProvider;
    this.playbackIssueReportRepositoryProvider = playbackIssueReportRepositoryProvider;
    this.externalPlaybackTrackerProvider = externalPlaybackTrackerProvider;
    this.subtitleFileCacheProvider = subtitleFileCacheProvider;
    this.tvRecommendationManagerProvider = tvRecommendationManagerProvider;
    this.serverPlaybackProvider = serverPlaybackProvider;
    this.serverStreamsProvider = serverStreamsProvider;
    this.partyRepositoryProvider = partyRepositoryProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Resolves every stored provider afresh on each call and passes the results to newInstance.
   * Because newInstance uses new, two calls always give two distinct PlayerViewModel objects,
   * though the dependencies inside them may be shared, depending on each provider.
   */
  @Override
  public PlayerViewModel get() {
    // Java evaluates these arguments left to right, so the providers run in slot order from
    // contextProvider to savedStateHandleProvider. If slot 24's provider throws, slots 1 to 23
    // have already been resolved, slots 25 to 54 are never called, and the exception reaches the
    // caller with no view model built. The arguments bind to newInstance by position, so their
    // order must match its parameters exactly.
    return newInstance(contextProvider.get(), watchProgressRepositoryProvider.get(), metaRepositoryProvider.get(), streamRepositoryProvider.get(), addonRepositoryProvider.get(), pluginManagerProvider.get(), subtitleRepositoryProvider.get(), parentalGuideRepositoryProvider.get(), trackingScrobbleCoordinatorProvider.get(), addonEventDispatcherProvider.get(), traktEpisodeMappingServiceProvider.get(), skipIntroRepositoryProvider.get(), playerSettingsDataStoreProvider.get(), deviceLocalPlayerPreferencesProvider.get(), streamLinkCacheDataStoreProvider.get(), streamBadgeSettingsDataStoreProvider.get(), bingeGroupCacheDataStoreProvider.get(), layoutPreferenceDataStoreProvider.get(), episodeShufflePlaybackProvider.get(), watchedItemsPreferencesProvider.get(), watchedSeriesStateHolderProvider.get(), trackPreferenceDataStoreProvider.get(), audioDelayRouteDataStoreProvider.get(), torrentServiceProvider.get(), torrentSettingsProvider.get(), tmdbServiceProvider.get(), tmdbMetadataServiceProvider.get(), tmdbSettingsDataStoreProvider.get(), mdbListRepositoryProvider.get(), mdbListSettingsDataStoreProvider.get(), trailerPlayerPoolProvider.get(), trailerServiceProvider.get(), trailerSettingsDataStoreProvider.get(), traktRelatedServiceProvider.get(), traktAuthDataStoreProvider.get(), traktSettingsDataStoreProvider.get(), simklRelatedServiceProvider.get(), simklAuthRepositoryProvider.get(), directDebridResolverProvider.get(), youTubeStreamResolverProvider.get(), directDebridStreamPreparerProvider.get(), cloudLibraryRepositoryProvider.get(), cloudPlaybackProgressStoreProvider.get(), cloudPlaybackSessionStoreProvider.get(), streamBadgePresentationProvider.get(), playbackIssueReportRepositoryProvider.get(), externalPlaybackTrackerProvider.get(), subtitleFileCacheProvider.get(), tvRecommendationManagerProvider.get(), serverPlaybackProvider.get(), serverStreamsProvider.get(), partyRepositoryProvider.get(), profileManagerProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static entry point for obtaining a factory. It takes the same 54 providers as the constructor,
   * in the same order, and neither resolves nor validates them, so it is cheap and can be called
   * before any dependency exists.
   */
  public static PlayerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<StreamRepository> streamRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<ParentalGuideRepository> parentalGuideRepositoryProvider,
      Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider,
      Provider<TraktEpisodeMappingService> traktEpisodeMappingServiceProvider,
      Provider<SkipIntroRepository> skipIntroRepositoryProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<DeviceLocalPlayerPreferences> deviceLocalPlayerPreferencesProvider,
      Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider,
      Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider,
      Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider,
      Provider<LayoutPreferenceDataStore> layoutPreferenceDataStoreProvider,
      Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider,
      Provider<WatchedItemsPreferences> watchedItemsPreferencesProvider,
      Provider<WatchedSeriesStateHolder> watchedSeriesStateHolderProvider,
      Provider<TrackPreferenceDataStore> trackPreferenceDataStoreProvider,
      Provider<AudioDelayRouteDataStore> audioDelayRouteDataStoreProvider,
      Provider<TorrentService> torrentServiceProvider,
      Provider<TorrentSettings> torrentSettingsProvider, Provider<TmdbService> tmdbServiceProvider,
      Provider<TmdbMetadataService> tmdbMetadataServiceProvider,
      Provider<TmdbSettingsDataStore> tmdbSettingsDataStoreProvider,
      Provider<MDBListRepository> mdbListRepositoryProvider,
      Provider<MDBListSettingsDataStore> mdbListSettingsDataStoreProvider,
      Provider<TrailerPlayerPool> trailerPlayerPoolProvider,
      Provider<TrailerService> trailerServiceProvider,
      Provider<TrailerSettingsDataStore> trailerSettingsDataStoreProvider,
      Provider<TraktRelatedService> traktRelatedServiceProvider,
      Provider<TraktAuthDataStore> traktAuthDataStoreProvider,
      Provider<TraktSettingsDataStore> traktSettingsDataStoreProvider,
      Provider<SimklRelatedService> simklRelatedServiceProvider,
      Provider<SimklAuthRepository> simklAuthRepositoryProvider,
      Provider<DirectDebridResolver> directDebridResolverProvider,
      Provider<YouTubeStreamResolver> youTubeStreamResolverProvider,
      Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider,
      Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider,
      Provider<CloudLibraryPlaybackProgressStore> cloudPlaybackProgressStoreProvider,
      Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider,
      Provider<StreamBadgePresentation> streamBadgePresentationProvider,
      Provider<PlaybackIssueReportRepository> playbackIssueReportRepositoryProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<SubtitleFileCache> subtitleFileCacheProvider,
      Provider<TvRecommendationManager> tvRecommendationManagerProvider,
      Provider<ServerPlayback> serverPlaybackProvider, Provider<ServerStreams> serverStreamsProvider,
      Provider<PartyRepository> partyRepositoryProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Passes the providers through unchanged and by position. Provider type arguments must match
    // exactly and no two parameters share a type, so swapping two of them here fails to compile. A
    // dropped or added provider must still be mirrored in the private constructor.
    return new PlayerViewModel_Factory(contextProvider, watchProgressRepositoryProvider, metaRepositoryProvider, streamRepositoryProvider, addonRepositoryProvider, pluginManagerProvider, subtitleRepositoryProvider, parentalGuideRepositoryProvider, trackingScrobbleCoordinatorProvider, addonEventDispatcherProvider, traktEpisodeMappingServiceProvider, skipIntroRepositoryProvider, playerSettingsDataStoreProvider, deviceLocalPlayerPreferencesProvider, streamLinkCacheDataStoreProvider, streamBadgeSettingsDataStoreProvider, bingeGroupCacheDataStoreProvider, layoutPreferenceDataStoreProvider, episodeShufflePlaybackProvider, watchedItemsPreferencesProvider, watchedSeriesStateHolderProvider, trackPreferenceDataStoreProvider, audioDelayRouteDataStoreProvider, torrentServiceProvider, torrentSettingsProvider, tmdbServiceProvider, tmdbMetadataServiceProvider, tmdbSettingsDataStoreProvider, mdbListRepositoryProvider, mdbListSettingsDataStoreProvider, trailerPlayerPoolProvider, trailerServiceProvider, trailerSettingsDataStoreProvider, traktRelatedServiceProvider, traktAuthDataStoreProvider, traktSettingsDataStoreProvider, simklRelatedServiceProvider, simklAuthRepositoryProvider, directDebridResolverProvider, youTubeStreamResolverProvider, directDebridStreamPreparerProvider, cloudLibraryRepositoryProvider, cloudPlaybackProgressStoreProvider, cloudPlaybackSessionStoreProvider, streamBadgePresentationProvider, playbackIssueReportRepositoryProvider, externalPlaybackTrackerProvider, subtitleFileCacheProvider, tvRecommendationManagerProvider, serverPlaybackProvider, serverStreamsProvider, partyRepositoryProvider, profileManagerProvider, savedStateHandleProvider);
  }

  /**
   * Builds a PlayerViewModel from objects that are already resolved, bypassing the providers
   * entirely. get delegates here so the constructor call lives in one place, and a caller that
   * already holds all 54 objects can build a view model without a factory.
   */
  public static PlayerViewModel newInstance(Context context,
      WatchProgressRepository watchProgressRepository, MetaRepository metaRepository,
      StreamRepository streamRepository, AddonRepository addonRepository,
      PluginManager pluginManager, SubtitleRepository subtitleRepository,
      ParentalGuideRepository parentalGuideRepository,
      TrackingScrobbleCoordinator trackingScrobbleCoordinator,
      AddonEventDispatcher addonEventDispatcher,
      TraktEpisodeMappingService traktEpisodeMappingService,
      SkipIntroRepository skipIntroRepository, PlayerSettingsDataStore playerSettingsDataStore,
      DeviceLocalPlayerPreferences deviceLocalPlayerPreferences,
      StreamLinkCacheDataStore streamLinkCacheDataStore,
      StreamBadgeSettingsDataStore streamBadgeSettingsDataStore,
      BingeGroupCacheDataStore bingeGroupCacheDataStore,
      LayoutPreferenceDataStore layoutPreferenceDataStore,
      EpisodeShufflePlayback episodeShufflePlayback,
      WatchedItemsPreferences watchedItemsPreferences,
      WatchedSeriesStateHolder watchedSeriesStateHolder,
      TrackPreferenceDataStore trackPreferenceDataStore,
      AudioDelayRouteDataStore audioDelayRouteDataStore, TorrentService torrentService,
      TorrentSettings torrentSettings, TmdbService tmdbService,
      TmdbMetadataService tmdbMetadataService, TmdbSettingsDataStore tmdbSettingsDataStore,
      MDBListRepository mdbListRepository, MDBListSettingsDataStore mdbListSettingsDataStore,
      TrailerPlayerPool trailerPlayerPool, TrailerService trailerService,
      TrailerSettingsDataStore trailerSettingsDataStore, TraktRelatedService traktRelatedService,
      TraktAuthDataStore traktAuthDataStore, TraktSettingsDataStore traktSettingsDataStore,
      SimklRelatedService simklRelatedService, SimklAuthRepository simklAuthRepository,
      DirectDebridResolver directDebridResolver, YouTubeStreamResolver youTubeStreamResolver,
      DirectDebridStreamPreparer directDebridStreamPreparer,
      CloudLibraryRepository cloudLibraryRepository,
      CloudLibraryPlaybackProgressStore cloudPlaybackProgressStore,
      CloudLibraryPlaybackSessionStore cloudPlaybackSessionStore,
      StreamBadgePresentation streamBadgePresentation,
      PlaybackIssueReportRepository playbackIssueReportRepository,
      ExternalPlaybackTracker externalPlaybackTracker, SubtitleFileCache subtitleFileCache,
      TvRecommendationManager tvRecommendationManager, ServerPlayback serverPlayback,
      ServerStreams serverStreams, PartyRepository partyRepository, ProfileManager profileManager,
      SavedStateHandle savedStateHandle) {
    // Passes the 54 arguments in the same slot order as everywhere else. These are plain types
    // rather than Provider types, so swapping two parameters fails to compile only when neither
    // type can be assigned to the other. No null check is made here: anything the caller passes,
    // including null, goes straight to the PlayerViewModel constructor.
    return new PlayerViewModel(context, watchProgressRepository, metaRepository, streamRepository, addonRepository, pluginManager, subtitleRepository, parentalGuideRepository, trackingScrobbleCoordinator, addonEventDispatcher, traktEpisodeMappingService, skipIntroRepository, playerSettingsDataStore, deviceLocalPlayerPreferences, streamLinkCacheDataStore, streamBadgeSettingsDataStore, bingeGroupCacheDataStore, layoutPreferenceDataStore, episodeShufflePlayback, watchedItemsPreferences, watchedSeriesStateHolder, trackPreferenceDataStore, audioDelayRouteDataStore, torrentService, torrentSettings, tmdbService, tmdbMetadataService, tmdbSettingsDataStore, mdbListRepository, mdbListSettingsDataStore, trailerPlayerPool, trailerService, trailerSettingsDataStore, traktRelatedService, traktAuthDataStore, traktSettingsDataStore, simklRelatedService, simklAuthRepository, directDebridResolver, youTubeStreamResolver, directDebridStreamPreparer, cloudLibraryRepository, cloudPlaybackProgressStore, cloudPlaybackSessionStore, streamBadgePresentation, playbackIssueReportRepository, externalPlaybackTracker, subtitleFileCache, tvRecommendationManager, serverPlayback, serverStreams, partyRepository, profileManager, savedStateHandle);
  }
}
