/*
 * Dagger factory for ExternalPlaybackTracker, taking thirteen providers that cover the application
 * context, watch progress, scrobble tracking, addon events, metadata, episode shuffle, player
 * settings, skip-intro data, three cloud library services, profiles and torrents. create is its
 * only entry point because the constructor is private. Each get() resolves all thirteen providers
 * in declaration order and hands the values to newInstance, which passes them positionally to the
 * tracker's constructor. Nothing is cached here, so each get() builds a new tracker.
 */
package com.sysalin.tv.core.player;

import android.content.Context;

import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore;
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore;
import com.sysalin.tv.core.cloud.CloudLibraryRepository;
import com.sysalin.tv.core.profile.ProfileManager;
import com.sysalin.tv.core.torrent.TorrentService;
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator;
import com.sysalin.tv.data.local.PlayerSettingsDataStore;
import com.sysalin.tv.data.repository.AddonEventDispatcher;
import com.sysalin.tv.data.repository.SkipIntroRepository;
import com.sysalin.tv.domain.repository.MetaRepository;
import com.sysalin.tv.domain.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExternalPlaybackTracker_Factory implements Factory<ExternalPlaybackTracker> {
  /**
   * Supplies the Context that newInstance passes as appContext; which Context that is depends on
   * the provider given to create.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider;

  private final Provider<AddonEventDispatcher> addonEventDispatcherProvider;

  private final Provider<MetaRepository> metaRepositoryProvider;

  /**
   * EpisodeShufflePlayback is requested through its own provider, so whether trackers share one
   * instance depends on that provider, not on this factory.
   */
  private final Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider;

  /**
   * PlayerSettingsDataStore is also requested by TrailerPlayerPool_Factory; each factory holds its
   * own provider for it.
   */
  private final Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider;

  private final Provider<SkipIntroRepository> skipIntroRepositoryProvider;

  private final Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider;

  /**
   * The progress store and session store are separate providers of distinct types; swapping their
   * positions would not compile, unlike a swap between two parameters of the same type.
   */
  private final Provider<CloudLibraryPlaybackProgressStore> cloudPlaybackProgressStoreProvider;

  private final Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider;

  /**
   * ProfileManager is also a dependency of EpisodeShufflePlayback_Factory; each factory resolves
   * its own provider for it.
   */
  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<TorrentService> torrentServiceProvider;

  /**
   * Called only from create; all thirteen providers are kept unresolved, so constructing the
   * factory does not build any dependency.
   */
  private ExternalPlaybackTracker_Factory(Provider<Context> appContextProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<SkipIntroRepository> skipIntroRepositoryProvider,
      Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider,
      Provider<CloudLibraryPlaybackProgressStore> cloudPlaybackProgressStoreProvider,
      Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<TorrentService> torrentServiceProvider) {
    this.appContextProvider = appContextProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.trackingScrobbleCoordinatorProvider = trackingScrobbleCoordinatorProvider;
    this.addonEventDispatcherProvider = addonEventDispatcherProvider;
    this.metaRepositoryProvider = metaRepositoryProvider;
    this.episodeShufflePlaybackProvider = episodeShufflePlaybackProvider;
    this.playerSettingsDataStoreProvider = playerSettingsDataStoreProvider;
    this.skipIntroRepositoryProvider = skipIntroRepositoryProvider;
    this.cloudLibraryRepositoryProvider = cloudLibraryRepositoryProvider;
    this.cloudPlaybackProgressStoreProvider = cloudPlaybackProgressStoreProvider;
    this.cloudPlaybackSessionStoreProvider = cloudPlaybackSessionStoreProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.torrentServiceProvider = torrentServiceProvider;
  }

  /**
   * Satisfies Factory, which Dagger calls whenever an ExternalPlaybackTracker is requested through
   * this factory.
   */
  @Override
  public ExternalPlaybackTracker get() {
    // Every get() calls each provider once, left to right in this argument list; a provider that
    // throws stops construction before the tracker exists.
    return newInstance(appContextProvider.get(), watchProgressRepositoryProvider.get(), trackingScrobbleCoordinatorProvider.get(), addonEventDispatcherProvider.get(), metaRepositoryProvider.get(), episodeShufflePlaybackProvider.get(), playerSettingsDataStoreProvider.get(), skipIntroRepositoryProvider.get(), cloudLibraryRepositoryProvider.get(), cloudPlaybackProgressStoreProvider.get(), cloudPlaybackSessionStoreProvider.get(), profileManagerProvider.get(), torrentServiceProvider.get());
  }

  /**
   * Parameter order here fixes which provider fills which field, through the private constructor.
   */
  public static ExternalPlaybackTracker_Factory create(Provider<Context> appContextProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<TrackingScrobbleCoordinator> trackingScrobbleCoordinatorProvider,
      Provider<AddonEventDispatcher> addonEventDispatcherProvider,
      Provider<MetaRepository> metaRepositoryProvider,
      Provider<EpisodeShufflePlayback> episodeShufflePlaybackProvider,
      Provider<PlayerSettingsDataStore> playerSettingsDataStoreProvider,
      Provider<SkipIntroRepository> skipIntroRepositoryProvider,
      Provider<CloudLibraryRepository> cloudLibraryRepositoryProvider,
      Provider<CloudLibraryPlaybackProgressStore> cloudPlaybackProgressStoreProvider,
      Provider<CloudLibraryPlaybackSessionStore> cloudPlaybackSessionStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<TorrentService> torrentServiceProvider) {
    return new ExternalPlaybackTracker_Factory(appContextProvider, watchProgressRepositoryProvider, trackingScrobbleCoordinatorProvider, addonEventDispatcherProvider, metaRepositoryProvider, episodeShufflePlaybackProvider, playerSettingsDataStoreProvider, skipIntroRepositoryProvider, cloudLibraryRepositoryProvider, cloudPlaybackProgressStoreProvider, cloudPlaybackSessionStoreProvider, profileManagerProvider, torrentServiceProvider);
  }

  /**
   * Allows building a tracker from already-resolved dependencies; the argument order mirrors get()
   * and must match ExternalPlaybackTracker's constructor.
   */
  public static ExternalPlaybackTracker newInstance(Context appContext,
      WatchProgressRepository watchProgressRepository,
      TrackingScrobbleCoordinator trackingScrobbleCoordinator,
      AddonEventDispatcher addonEventDispatcher, MetaRepository metaRepository,
      EpisodeShufflePlayback episodeShufflePlayback,
      PlayerSettingsDataStore playerSettingsDataStore, SkipIntroRepository skipIntroRepository,
      CloudLibraryRepository cloudLibraryRepository,
      CloudLibraryPlaybackProgressStore cloudPlaybackProgressStore,
      CloudLibraryPlaybackSessionStore cloudPlaybackSessionStore, ProfileManager profileManager,
      TorrentService torrentService) {
    // Plain constructor call with no null checks here, so a null dependency reaches the tracker
    // unchanged.
    return new ExternalPlaybackTracker(appContext, watchProgressRepository, trackingScrobbleCoordinator, addonEventDispatcher, metaRepository, episodeShufflePlayback, playerSettingsDataStore, skipIntroRepository, cloudLibraryRepository, cloudPlaybackProgressStore, cloudPlaybackSessionStore, profileManager, torrentService);
  }
}
