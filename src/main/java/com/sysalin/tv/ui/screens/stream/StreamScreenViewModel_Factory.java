/*
 * Builds StreamScreenViewModel objects for Dagger from twenty-six dependencies. These range from
 * the Android Context and SavedStateHandle to stream, addon, subtitle, torrent, debrid,
 * media-server, progress and profile collaborators. create() captures one provider per dependency
 * without resolving any of them. Each get() call resolves all twenty-six, in constructor order,
 * and passes them to newInstance(), which invokes the view model's constructor. The factory keeps
 * no state other than the final provider fields, so it may be called repeatedly and yields a
 * separate view model each time.
 */
package com.sysalin.tv.ui.screens.stream;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.sysalin.tv.core.debrid.DebridStreamPresentation;
import com.sysalin.tv.core.debrid.DirectDebridResolver;
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer;
import com.sysalin.tv.core.party.PartyRepository;
import com.sysalin.tv.core.player.ExternalPlaybackTracker;
import com.sysalin.tv.core.player.SubtitleFileCache;
import com.sysalin.tv.core.plugin.PluginManager;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.streams.StreamBadgePresentation;
import com.sysalin.tv.core.streams.YouTubeStreamResolver;
import com.sysalin.tv.core.torrent.TorrentService;
import com.sysalin.tv.core.torrent.TorrentSettings;
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator;
import com.sysalin.tv.data.local.BingeGroupCacheDataStore;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore;
import com.sysalin.tv.data.local.StreamLinkCacheDataStore;
import com.sysalin.tv.data.mediaserver.ServerPlayback;
import com.sysalin.tv.data.mediaserver.ServerStreams;
import com.sysalin.tv.domain.repository.AddonRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.StreamRepository;
import com.sysalin.tv.domain.repository.SubtitleRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * A Dagger Factory for the stream screen's view model. Since get() always goes through
 * newInstance(), the two paths cannot build the object differently.
 */
public final class StreamScreenViewModel_Factory implements Factory<StreamScreenViewModel> {
  /**
   * Field declarations run in the same order as the constructor parameters, from Context first to
   * SavedStateHandle last. Keeping that order makes the positional calls in get() and create()
   * easy to check against the constructor.
   */
  private final Provider<Context> contextProvider;

  private final Provider<StreamRepository> streamRepositoryProvider;

  private final Provider<AddonRepository> addonRepositoryProvider;

  private final Provider<PluginManager> pluginManagerProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  /**
   * The player, link-cache, badge and binge-group stores are each behind their own provider, so
   * get() resolves every one of them separately for each new view model.
   */
  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider;

  private final Provider<StreamBadgePresentation> streamBadgePresentationProvider;

  private final Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider;

  private final Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider;

  private final Provider<TorrentSettings> torrentSettingsProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider;

  /**
   * The debrid resolver, stream preparer and presentation are separate dependencies. The view
   * model receives all three directly rather than reaching one through another.
   */
  private final Provider<DirectDebridResolver> directDebridResolverProvider;

  private final Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider;

  private final Provider<DebridStreamPresentation> debridStreamPresentationProvider;

  private final Provider<YouTubeStreamResolver> youTubeStreamResolverProvider;

  private final Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider;

  private final Provider<SubtitleRepository> subtitleRepositoryProvider;

  private final Provider<SubtitleFileCache> subtitleFileCacheProvider;

  private final Provider<TorrentService> torrentServiceProvider;

  private final Provider<ServerStreams> serverStreamsProvider;

  private final Provider<ServerPlayback> serverPlaybackProvider;

  /**
   * Named partyProvider, and its newInstance parameter is named party, unlike the type-based names
   * around it. Since every call here is positional, the names may differ without affecting which
   * object reaches which constructor slot.
   */
  private final Provider<PartyRepository> partyProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Resolved at get() time like every other dependency, so the view model receives whatever handle
   * this provider returns at the moment it is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so create() is the only way to get a factory. It stores the providers unchecked and
   * calls none of them, so a provider that would fail is only noticed on the first get().
   */
  private StreamScreenViewModel_Factory(Provider<Context> contextProvider,
      Provider<StreamRepository> streamRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider,
      Provider<StreamBadgePresentation> streamBadgePresentationProvider,
      Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider,
      Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider,
      Provider<TorrentSettings> torrentSettingsProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider,
      Provider<DirectDebridResolver> directDebridResolverProvider,
      Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider,
      Provider<DebridStreamPresentation> debridStreamPresentationProvider,
      Provider<YouTubeStreamResolver> youTubeStreamResolverProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<SubtitleFileCache> subtitleFileCacheProvider,
      Provider<TorrentService> torrentServiceProvider,
      Provider<ServerStreams> serverStreamsProvider,
      Provider<ServerPlayback> serverPlaybackProvider, Provider<PartyRepository> partyProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Each field is final, so leaving out any one of these twenty-six assignments would be a
    // compile error, not a field that is silently null.
    this.contextProvider = contextProvider;
    this.streamRepositoryProvider = streamRepositoryProvider;
    this.addonRepositoryProvider = addonRepositoryProvider;
    this.pluginManagerProvider = pluginManagerProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.streamLinkCacheDataStoreProvider = streamLinkCacheDataStoreProvider;
    this.streamBadgePresentationProvider = streamBadgePresentationProvider;
    this.streamBadgeSettingsDataStoreProvider = streamBadgeSettingsDataStoreProvider;
    this.bingeGroupCacheDataStoreProvider = bingeGroupCacheDataStoreProvider;
    this.torrentSettingsProvider = torrentSettingsProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.trackingScrobbleCoordinatorProvider = trackingScrobbleCoordinatorProvider;
    this.directDebridResolverProvider = directDebridResolverProvider;
    this.directDebridStreamPreparerProvider = directDebridStreamPreparerProvider;
    this.debridStreamPresentationProvider = debridStreamPresentationProvider;
    this.youTubeStreamResolverProvider = youTubeStreamResolverProvider;
    this.externalPlaybackTrackerProvider = externalPlaybackTrackerProvider;
    this.subtitleRepositoryProvider = subtitleRepositoryProvider;
    this.subtitleFileCacheProvider = subtitleFileCacheProvider;
    this.torrentServiceProvider = torrentServiceProvider;
    this.serverStreamsProvider = serverStreamsProvider;
    this.serverPlaybackProvider = serverPlaybackProvider;
    this.partyProvider = partyProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Every call resolves all dependencies again and constructs a new view model. Callers that need
   * one shared instance must hold on to the result themselves.
   */
  @Override
  public StreamScreenViewModel get() {
    // The twenty-six provider calls are evaluated left to right. If, for example, the fourteenth
    // provider (the debrid resolver) throws, the remaining twelve are never called and no view
    // model is built. Any null a provider returns goes unchecked straight into the constructor.
    return newInstance(contextProvider.get(), streamRepositoryProvider.get(), addonRepositoryProvider.get(), pluginManagerProvider.get(), metaRepositoryProvider.get(), playerSettingsDataStoreProvider.get(), streamLinkCacheDataStoreProvider.get(), streamBadgePresentationProvider.get(), streamBadgeSettingsDataStoreProvider.get(), bingeGroupCacheDataStoreProvider.get(), torrentSettingsProvider.get(), watchProgressRepositoryProvider.get(), trackingScrobbleCoordinatorProvider.get(), directDebridResolverProvider.get(), directDebridStreamPreparerProvider.get(), debridStreamPresentationProvider.get(), youTubeStreamResolverProvider.get(), externalPlaybackTrackerProvider.get(), subtitleRepositoryProvider.get(), subtitleFileCacheProvider.get(), torrentServiceProvider.get(), serverStreamsProvider.get(), serverPlaybackProvider.get(), partyProvider.get(), profileManagerProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Entry point for the dependency graph. It only forwards the providers to the private
   * constructor in the same order. Every dependency type here is distinct, so a swapped pair of
   * providers fails compilation instead of wiring the wrong object.
   */
  public static StreamScreenViewModel_Factory create(Provider<Context> contextProvider,
      Provider<StreamRepository> streamRepositoryProvider,
      Provider<AddonRepository> addonRepositoryProvider,
      Provider<PluginManager> pluginManagerProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<StreamLinkCacheDataStore> streamLinkCacheDataStoreProvider,
      Provider<StreamBadgePresentation> streamBadgePresentationProvider,
      Provider<StreamBadgeSettingsDataStore> streamBadgeSettingsDataStoreProvider,
      Provider<BingeGroupCacheDataStore> bingeGroupCacheDataStoreProvider,
      Provider<TorrentSettings> torrentSettingsProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider,
      Provider<DirectDebridResolver> directDebridResolverProvider,
      Provider<DirectDebridStreamPreparer> directDebridStreamPreparerProvider,
      Provider<DebridStreamPresentation> debridStreamPresentationProvider,
      Provider<YouTubeStreamResolver> youTubeStreamResolverProvider,
      Provider<ExternalPlaybackTracker> externalPlaybackTrackerProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<SubtitleFileCache> subtitleFileCacheProvider,
      Provider<TorrentService> torrentServiceProvider,
      Provider<ServerStreams> serverStreamsProvider,
      Provider<ServerPlayback> serverPlaybackProvider, Provider<PartyRepository> partyProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new StreamScreenViewModel_Factory(contextProvider, streamRepositoryProvider, addonRepositoryProvider, pluginManagerProvider, metaRepositoryProvider, playerSettingsDataStoreProvider, streamLinkCacheDataStoreProvider, streamBadgePresentationProvider, streamBadgeSettingsDataStoreProvider, bingeGroupCacheDataStoreProvider, torrentSettingsProvider, watchProgressRepositoryProvider, trackingScrobbleCoordinatorProvider, directDebridResolverProvider, directDebridStreamPreparerProvider, debridStreamPresentationProvider, youTubeStreamResolverProvider, externalPlaybackTrackerProvider, subtitleRepositoryProvider, subtitleFileCacheProvider, torrentServiceProvider, serverStreamsProvider, serverPlaybackProvider, partyProvider, profileManagerProvider, savedStateHandleProvider);
  }

  /**
   * Plain constructor call that takes already-resolved objects. It can build the view model
   * wherever all twenty-six dependencies are at hand, without any providers.
   */
  public static StreamScreenViewModel newInstance(Context context,
      StreamRepository streamRepository, AddonRepository addonRepository,
      PluginManager pluginManager, MetaRepository metaRepository,
      PlayerSettingsDataStore playerSettingsDataStore,
      StreamLinkCacheDataStore streamLinkCacheDataStore,
      StreamBadgePresentation streamBadgePresentation,
      StreamBadgeSettingsDataStore streamBadgeSettingsDataStore,
      BingeGroupCacheDataStore bingeGroupCacheDataStore, TorrentSettings torrentSettings,
      WatchProgressRepository watchProgressRepository,
      TrackingScrobbleCoordinator trackingScrobbleCoordinator,
      DirectDebridResolver directDebridResolver,
      DirectDebridStreamPreparer directDebridStreamPreparer,
      DebridStreamPresentation debridStreamPresentation,
      YouTubeStreamResolver youTubeStreamResolver,
      ExternalPlaybackTracker externalPlaybackTracker, SubtitleRepository subtitleRepository,
      SubtitleFileCache subtitleFileCache, TorrentService torrentService,
      ServerStreams serverStreams, ServerPlayback serverPlayback, PartyRepository party,
      ProfileManager profileManager, SavedStateHandle savedStateHandle) {
    // The argument order must match StreamScreenViewModel's constructor exactly. Adding, removing
    // or reordering a constructor parameter requires the matching change in this call, in the
    // field list, and in the parameter lists of the constructor, create() and get().
    return new StreamScreenViewModel(context, streamRepository, addonRepository, pluginManager, metaRepository, playerSettingsDataStore, streamLinkCacheDataStore, streamBadgePresentation, streamBadgeSettingsDataStore, bingeGroupCacheDataStore, torrentSettings, watchProgressRepository, trackingScrobbleCoordinator, directDebridResolver, directDebridStreamPreparer, debridStreamPresentation, youTubeStreamResolver, externalPlaybackTracker, subtitleRepository, subtitleFileCache, torrentService, serverStreams, serverPlayback, party, profileManager, savedStateHandle);
  }
}
