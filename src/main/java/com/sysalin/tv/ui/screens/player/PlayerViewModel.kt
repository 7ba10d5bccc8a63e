/*
 * Builds one PlayerRuntimeController from the route's saved-state arguments and then mostly feeds
 * it rather than holding playback state itself. The init block copies settings and device-local
 * preference flows into the controller's fields and its _uiState, and restores a cloud file's or
 * party's resume position. It then starts the route's stream and loads the title's metadata,
 * related titles, sources, subtitles and episodes. onEvent turns each PlayerEvent into controller
 * calls or a state copy, and the view model adds playback issue reports. onCleared stops a torrent
 * stream and saves a cloud file's position before clearing the controller.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore
import com.sysalin.tv.core.cloud.CloudLibraryRepository
import com.sysalin.tv.core.debrid.DirectDebridResolver
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer
import com.sysalin.tv.core.party.PartyRepository
import com.sysalin.tv.core.player.EpisodeShufflePlayback
import com.sysalin.tv.core.player.ExternalPlaybackTracker
import com.sysalin.tv.core.player.SubtitleFileCache
import com.sysalin.tv.core.player.TrailerPlayerPool
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.recommendations.TvRecommendationManager
import com.sysalin.tv.core.streams.StreamBadgePresentation
import com.sysalin.tv.core.streams.YouTubeStreamResolver
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.torrent.TorrentService
import com.sysalin.tv.core.torrent.TorrentSettings
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator
import com.sysalin.tv.data.local.AudioDelayRouteDataStore
import com.sysalin.tv.data.local.BingeGroupCacheDataStore
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.data.local.StreamLinkCacheDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.TrackPreferenceDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.mediaserver.ServerPlayback
import com.sysalin.tv.data.mediaserver.ServerStreams
import com.sysalin.tv.data.repository.AddonEventDispatcher
import com.sysalin.tv.data.repository.MDBListRepository
import com.sysalin.tv.data.repository.ParentalGuideRepository
import com.sysalin.tv.data.remote.dto.PlaybackIssueReportDto
import com.sysalin.tv.data.repository.PlaybackIssueReportRepository
import com.sysalin.tv.data.repository.SkipIntroRepository
import com.sysalin.tv.data.repository.TraktEpisodeMappingService
import com.sysalin.tv.data.repository.TraktRelatedService
import com.sysalin.tv.data.simkl.SimklAuthRepository
import com.sysalin.tv.data.simkl.SimklRelatedService
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.StreamRepository
import com.sysalin.tv.domain.repository.SubtitleRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.screens.detail.castMembers
import android.content.Context
import android.os.Build
import android.os.Debug
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.sysalin.tv.core.network.NetworkResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The player route's view model: builds the [PlayerRuntimeController] for the stream the route
 * names, keeps the player settings it reads current, and turns [PlayerEvent]s into controller calls.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val watchProgressRepository: WatchProgressRepository,
    private val metaRepository: MetaRepository,
    private val streamRepository: StreamRepository,
    private val addonRepository: AddonRepository,
    private val pluginManager: PluginManager,
    private val subtitleRepository: SubtitleRepository,
    private val parentalGuideRepository: ParentalGuideRepository,
    private val trackingScrobbleCoordinator: TrackingScrobbleCoordinator,
    private val addonEventDispatcher: AddonEventDispatcher,
    private val traktEpisodeMappingService: TraktEpisodeMappingService,
    private val skipIntroRepository: SkipIntroRepository,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val deviceLocalPlayerPreferences: DeviceLocalPlayerPreferences,
    private val streamLinkCacheDataStore: StreamLinkCacheDataStore,
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
    private val bingeGroupCacheDataStore: BingeGroupCacheDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val episodeShufflePlayback: EpisodeShufflePlayback,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    private val trackPreferenceDataStore: TrackPreferenceDataStore,
    private val audioDelayRouteDataStore: AudioDelayRouteDataStore,
    private val torrentService: TorrentService,
    private val torrentSettings: TorrentSettings,
    private val tmdbService: TmdbService,
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val mdbListRepository: MDBListRepository,
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    private val trailerPlayerPool: TrailerPlayerPool,
    private val trailerService: TrailerService,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
    private val traktRelatedService: TraktRelatedService,
    private val traktAuthDataStore: TraktAuthDataStore,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val simklRelatedService: SimklRelatedService,
    private val simklAuthRepository: SimklAuthRepository,
    private val directDebridResolver: DirectDebridResolver,
    private val youTubeStreamResolver: YouTubeStreamResolver,
    private val directDebridStreamPreparer: DirectDebridStreamPreparer,
    private val cloudLibraryRepository: CloudLibraryRepository,
    private val cloudPlaybackProgressStore: CloudLibraryPlaybackProgressStore,
    private val cloudPlaybackSessionStore: CloudLibraryPlaybackSessionStore,
    private val streamBadgePresentation: StreamBadgePresentation,
    private val playbackIssueReportRepository: PlaybackIssueReportRepository,
    private val externalPlaybackTracker: ExternalPlaybackTracker,
    private val subtitleFileCache: SubtitleFileCache,
    private val tvRecommendationManager: TvRecommendationManager,
    private val serverPlayback: ServerPlayback,
    private val serverStreams: ServerStreams,
    private val partyRepository: PartyRepository,
    private val profileManager: ProfileManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    // Declared before uiState and the init block, so Kotlin has built it by the time they read it.
    // The navigation args are parsed once here. Several collaborators are passed as lambdas that
    // return the injected instance, rather than as the instances themselves.
    internal val controller = PlayerRuntimeController(
        context = context,
        scope = viewModelScope,
        navigationArgs = playerNavigationArgs(savedStateHandle),
        watchProgressRepository = watchProgressRepository,
        streamRepository = streamRepository,
        subtitleRepository = subtitleRepository,
        skipIntroRepositoryProvider = { skipIntroRepository },
        directDebridResolverProvider = { directDebridResolver },
        streamLinkCacheDataStoreProvider = { streamLinkCacheDataStore },
        partyProvider = { partyRepository },
        trackingScrobbleCoordinatorProvider = { trackingScrobbleCoordinator },
        addonEventDispatcherProvider = { addonEventDispatcher },
        externalPlaybackTrackerProvider = { externalPlaybackTracker },
        metaRepositoryProvider = { metaRepository },
        parentalGuideRepositoryProvider = { parentalGuideRepository },
        episodeShufflePlayback = episodeShufflePlayback,
        trackPreferenceDataStore = trackPreferenceDataStore,
    )

    // The controller's own flow is exposed directly, so the screen and onEvent always see the same
    // snapshot, with no second copy kept here.
    val uiState: StateFlow<PlayerUiState> = controller.uiState

    // Stays an empty list until the movie passes the threshold, and only the coroutine in init
    // ever writes it.
    private val _postPlayRecommendations = MutableStateFlow<List<MetaPreview>>(emptyList())

    /** A movie's related titles, offered once it has played past the post-play threshold (Settings > Playback). */
    val postPlayRecommendations: StateFlow<List<MetaPreview>> = _postPlayRecommendations.asStateFlow()

    // These getters read the controller on each access, so after a source switch they return the
    // new player, URL, headers and size, not the ones from the first stream.
    val exoPlayer: ExoPlayer? get() = controller.exoPlayer
    val currentStreamUrl: String get() = controller.currentStreamUrl
    val currentHeaders: Map<String, String> get() = controller.currentHeaders
    // Read from the controller's currentVideoSize.
    val currentFileSizeBytes: Long? get() = controller.currentVideoSize

    /** The profile's watched marks, for the episodes panel. */
    val watchedItems = watchProgressRepository.watchedItems

    /** Native heap in use by this process (decoders, mpv, libass). */
    val playerNativeMemoryBytes: Long? get() = Debug.getNativeHeapAllocatedSize().takeIf { it > 0L }

    // Steps run top to bottom, and the launched coroutines only start work after init returns.
    // Fields set synchronously here, like isTorrentStream and a party resume position, are
    // therefore in place before startPlayback below.
    init {
        // True only when the route carried an info hash and the torrent service is currently
        // serving that same id. If the route has no hash, the null check keeps a null service id
        // from matching it.
        controller.isTorrentStream = controller.currentInfoHash != null && controller.currentInfoHash == torrentService.currentTorrentId
        // The stored position is read asynchronously, and a stored 0 leaves
        // pendingResumePositionMs unset, so playback starts from the route's own start position.
        cloudSession()?.let { file ->
            viewModelScope.launch { controller.pendingResumePositionMs = cloudPlaybackProgressStore.positionMs(file.id).takeIf { it > 0L } }
        }
        // Collects for the view model's whole life, so settings changed elsewhere reach a running
        // player.
        viewModelScope.launch {
            playerSettingsDataStore.playerSettings.collect { settings ->
                if (settings.internalPlayerEngine != controller.currentPlayerSettingsForReport.internalPlayerEngine) {
                    controller.switchInternalPlayerEngine(settings.internalPlayerEngine, reason = "settings")
                }
                controller.currentPlayerSettingsForReport = settings
                controller.autoSwitchInternalPlayerOnErrorEnabled = settings.autoSwitchInternalPlayerOnError
                controller.requestedUseLibassByUser = settings.useLibass
                // Uses the state flow's atomic update, so concurrent writers from the other
                // collectors below don't lose each other's fields.
                controller._uiState.update {
                    // Playback may have started before the settings arrived: a switched-off
                    // loading screen is taken down too.
                    it.copy(
                        loadingOverlayEnabled = settings.loadingOverlayEnabled,
                        showLoadingOverlay = it.showLoadingOverlay && settings.loadingOverlayEnabled,
                        subtitleStyle = settings.subtitleStyle,
                        playbackIssueReportsEnabled = settings.playbackIssueReportsEnabled,
                    )
                }
            }
        }
        // With "Remember audio delay per device" on, the delay kept for this output route comes back.
        viewModelScope.launch {
            // With no detectable output route, nothing is restored and the delay stays as the
            // controller set it.
            val route = AudioOutputRouteDetector.currentRoute(context) ?: return@launch
            // Reads the setting once, at start-up. Turning it on later doesn't bring back a stored
            // delay for this session.
            if (!playerSettingsDataStore.playerSettings.first().rememberAudioDelayPerDevice) return@launch
            // The stored value becomes the device part of the delay, and the stream and user parts
            // keep their values. With nothing stored for this route key, the delay is left
            // unchanged.
            audioDelayRouteDataStore.get(route.key)?.let { ms -> controller.updateAudioDelay { it.withDevice(ms) } }
        }
        viewModelScope.launch {
            // Each emitted value goes to a collector object built on the controller.
            deviceLocalPlayerPreferences.transparentLetterbox.collect(DeviceLocalTransparentLetterboxCollector(controller))
        }
        viewModelScope.launch {
            // Stored as the enum's name. A name that matches no AspectMode entry, or a renamed
            // one, falls back to FIT instead of failing.
            deviceLocalPlayerPreferences.aspectMode
                .map { name -> AspectMode.entries.firstOrNull { it.name == name } ?: AspectMode.FIT }
                .collect(DeviceLocalAspectModeCollector(controller))
        }
        viewModelScope.launch {
            // Same pattern as the letterbox collector: every emission is passed to a collector
            // that holds the controller.
            deviceLocalPlayerPreferences.releaseDecoderOnBackground.collect(DeviceLocalReleaseDecoderCollector(controller))
        }
        viewModelScope.launch {
            // Badge filters are copied into the state on each change, so the sources panel
            // re-renders with the current set.
            streamBadgePresentation.filters.collect { filters -> controller._uiState.update { it.copy(playerBadgeFilters = filters) } }
        }
        viewModelScope.launch {
            // This collector is the only place the HUD flag enters the state. OnTogglePlayerStats
            // writes the preference and relies on this flow to echo it back.
            deviceLocalPlayerPreferences.playerStatsHudEnabled.collect { enabled ->
                controller._uiState.update { it.copy(playerStatsHudEnabled = enabled) }
            }
        }
        // The title the party is on starts where the party is.
        if (controller.canUseParty) controller.partyResumePositionMs()?.let { controller.pendingResumePositionMs = it }
        // A blank or missing URL starts nothing here. isServerStream is set before startPlayback,
        // so the first state the player produces already carries it.
        controller.navigationArgs.streamUrl?.takeIf { it.isNotBlank() }?.let { url ->
            // The route's start position is applied on the first READY (tryApplyPendingResumeProgress).
            controller._uiState.update { it.copy(isServerStream = serverPlayback.targetFor(url) != null) }
            controller.startPlayback(url, controller.navigationArgs.headers)
        }
        // The title's description and cast for the pause screen.
        controller.navigationArgs.contentId?.let { id ->
            viewModelScope.launch {
                // A missing content type is queried as "movie". Every Success emission updates the
                // pause screen, and loading or error results are skipped.
                metaRepository.getMetaFromPrimaryAddon(controller.navigationArgs.contentType ?: "movie", id).collect { result ->
                    val meta = (result as? NetworkResult.Success)?.data ?: return@collect
                    // Where the addon names no cast, TMDB's, as the detail page shows it.
                    val cast = meta.castMembers.ifEmpty {
                        // The TMDB lookup runs only when the addon lists no cast. A TMDB id that
                        // isn't numeric, or a failed lookup, leaves the cast empty. The title
                        // counts as "tv" when its meta has any videos, otherwise as "movie".
                        tmdbService.ensureTmdbId(meta.id, meta.type)?.toIntOrNull()
                            ?.let { tmdbMetadataService.titleDetails(it, if (meta.videos.isEmpty()) "movie" else "tv", tmdbSettingsDataStore.settings.value.language) }
                            ?.castMembers().orEmpty()
                    }
                    // The description is replaced on each success, even with null, so a later
                    // emission can clear an earlier one.
                    controller._uiState.update { it.copy(description = meta.description, castMembers = cast) }
                }
            }
        }
        // Past the movie threshold, the movie's related titles: Trakt's, else Simkl's, as its page shows them.
        controller.navigationArgs.contentId?.takeIf { controller.navigationArgs.contentType == "movie" }?.let { id ->
            viewModelScope.launch {
                // first suspends until the predicate holds, re-checking on each uiState emission.
                // The settings come from a plain field, so a settings change alone doesn't trigger
                // a re-check. Example: duration 6_000_000 ms at threshold 90 needs position*100 ≥
                // 540_000_000, so position ≥ 5_400_000 ms. The comparison is done by
                // multiplication, with no division.
                controller.uiState.first { state ->
                    val settings = controller.currentPlayerSettingsForReport
                    settings.postPlayRecommendationsEnabled && state.duration > 0L &&
                        state.currentPosition * 100 >= state.duration * settings.postPlayMovieThresholdPercent
                }
                // Runs once per view model. A Trakt call that throws counts the same as an empty
                // result and falls through to Simkl, and if Simkl fails too the list stays empty.
                _postPlayRecommendations.value = runCatching { traktRelatedService.related(id, "movie") }.getOrNull().orEmpty()
                    .ifEmpty { runCatching { simklRelatedService.related(id, "movie") }.getOrNull().orEmpty() }
            }
        }
        // These loads come after startPlayback, so the stream starts without waiting on them. The
        // party is bound only when the controller allows party use.
        controller.loadSourceStreams()
        controller.loadAddonSubtitles()
        controller.loadEpisodes()
        if (controller.canUseParty) controller.bindParty()
    }

    // Each call asks the controller again, so the result reflects the current stream and tracks.
    fun playerMediaInfo(): PlayerMediaInfo = controller.playerMediaInfo()

    fun playerStreamFilename(): String? = controller.currentFilename

    fun hideControls() = controller.hideControls()

    // state is one snapshot taken before the event is handled. Branches that read it (chapters,
    // delays, the stats flag) see the values from before any update this call makes.
    fun onEvent(event: PlayerEvent) {
        val state = controller._uiState.value
        when (event) {
            // When the party locks control, only this member's playback toggles, and nothing below
            // runs.
            PlayerEvent.OnPlayPause -> {
                // A member without control pauses for themselves (falling behind) or rejoins.
                if (controller.isPartyControlLocked()) return controller.toggleOwnPlayback()
                // isPlaying true means this press pauses, and userPausedManually records that.
                // With no ExoPlayer it counts as not playing, so the press resumes.
                val playing = controller.exoPlayer?.isPlaying == true
                controller.userPausedManually = playing
                controller.setPlaybackPaused(playing)
                // The party gets the same paused value the local player just received.
                controller.publishPartyPlayback(paused = playing)
                controller.showControlsTemporarily()
            }
            PlayerEvent.OnToggleControls -> {
                if (state.showControls) controller.hideControls() else controller.showControlsTemporarily()
            }
            PlayerEvent.OnDismissPauseOverlay -> controller.cancelPauseOverlay()
            is PlayerEvent.OnPreviewSeekBy -> {
                // Repeated presses build on the pending preview position, not the player's, so
                // they stack. Example: base 60_000 and two +10_000 presses give 80_000. The target
                // is clamped to 0..duration, and a negative duration clamps it to 0. Only the
                // displayed position moves here, with no seek.
                val base = controller.pendingPreviewSeekPosition ?: controller.currentPlaybackPositionMs() ?: 0L
                val target = (base + event.deltaMs).coerceIn(0L, controller.currentPlaybackDurationMs().coerceAtLeast(0L))
                controller.pendingPreviewSeekPosition = target
                controller._uiState.update { it.copy(currentPosition = target, showControls = true) }
            }
            PlayerEvent.OnCommitPreviewSeek -> {
                // With nothing pending the commit does nothing. The pending value is cleared
                // before seeking, so the next preview starts from the player's real position.
                val target = controller.pendingPreviewSeekPosition ?: return
                controller.pendingPreviewSeekPosition = null
                controller.seekOwn(target)
                controller.scheduleHideControls()
            }
            is PlayerEvent.OnSeekBy -> {
                // With no known position the event is ignored. The sum isn't clamped here, so any
                // range check is left to seekOwn.
                val position = controller.currentPlaybackPositionMs() ?: return
                controller.seekOwn(position + event.deltaMs)
                controller.showControlsTemporarily()
            }
            is PlayerEvent.OnSeekTo -> controller.seekOwn(event.positionMs)
            is PlayerEvent.OnSkipInterval -> controller.seekOwn(event.endMs)
            is PlayerEvent.OnSkipChapter -> {
                // Without a player position no chapter jump happens.
                val position = controller.currentPlaybackPositionMs() ?: return
                val chapters = state.chapters
                // Chapters are searched in list order. Next is the first chapter starting more
                // than 1 s ahead, and with none there is no seek. Previous is the last chapter
                // starting more than 3 s back, else 0. Example with chapters at 0, 300_000 and
                // 600_000: previous from 310_000 goes to 300_000, but from 301_500 it goes to 0,
                // since 300_000 is not below 298_500.
                val target = if (event.next) {
                    chapters.firstOrNull { it.startMs > position + 1_000L }?.startMs
                } else {
                    chapters.lastOrNull { it.startMs < position - 3_000L }?.startMs ?: 0L
                }
                target?.let { controller.seekOwn(it) }
            }
            is PlayerEvent.OnSetPlaybackSpeed -> controller.setPlaybackSpeedInternal(event.speed)
            PlayerEvent.OnShowMoreDialog -> controller._uiState.update { it.copy(showMoreDialog = true) }
            PlayerEvent.OnShowStreamInfo -> controller._uiState.update { it.copy(showStreamInfoOverlay = true) }
            // Closes both the overlay and the panel, so one dismiss leaves no stream info on
            // screen.
            PlayerEvent.OnDismissStreamInfo -> controller._uiState.update { it.copy(showStreamInfoOverlay = false, showStreamInfoPanel = false) }
            // The cue picker takes over from the delay overlay, whose keys it would otherwise lose.
            PlayerEvent.OnShowSubtitleTimingDialog -> controller._uiState.update { it.copy(showSubtitleTimingDialog = true, showSubtitleDelayOverlay = false) }
            PlayerEvent.OnShowSourcesPanel -> {
                // Loads only when the list is empty and no load is running, so reopening the panel
                // doesn't start a duplicate load.
                if (state.sourceAllStreams.isEmpty() && !state.isLoadingSourceStreams) controller.loadSourceStreams()
                controller._uiState.update { it.copy(showSourcesPanel = true, showControls = false) }
            }
            PlayerEvent.OnShowEpisodesPanel -> controller._uiState.update {
                // Opens on the playing season. With no current season the panel gets null.
                it.copy(showEpisodesPanel = true, showControls = false, episodesSelectedSeason = it.currentSeason)
            }
            PlayerEvent.OnShowAudioOverlay -> controller._uiState.update { it.copy(showAudioOverlay = true, showControls = false) }
            PlayerEvent.OnShowSubtitleOverlay -> controller._uiState.update { it.copy(showSubtitleOverlay = true, showControls = false) }
            // Opening these from the More dialog closes it, so the focus goes to the new overlay.
            PlayerEvent.OnShowSubtitleDelayOverlay -> controller._uiState.update { it.copy(showSubtitleDelayOverlay = true, showMoreDialog = false, showControls = false) }
            PlayerEvent.OnShowSpeedDialog -> controller._uiState.update { it.copy(showSpeedDialog = true, showMoreDialog = false, showControls = false) }
            PlayerEvent.OnTogglePlayerStats -> {
                // Flips the stored preference using the snapshot value. The on-screen flag follows
                // through the collector in init.
                deviceLocalPlayerPreferences.setPlayerStatsHudEnabled(!state.playerStatsHudEnabled)
                controller._uiState.update { it.copy(showMoreDialog = false) }
            }
            PlayerEvent.OnShowChaptersPanel -> controller._uiState.update { it.copy(showChaptersPanel = true, showMoreDialog = false, showControls = false) }
            // Closes every panel and dialog and drops the episode whose streams were shown. The
            // stream info views are closed by their own dismiss event.
            PlayerEvent.OnDismissPanels -> controller._uiState.update {
                it.copy(
                    showEpisodesPanel = false, showSourcesPanel = false, showPartyPanel = false,
                    showChaptersPanel = false, showAudioOverlay = false, showSubtitleOverlay = false,
                    showSubtitleStylePanel = false, showSpeedDialog = false, showSubtitleDelayOverlay = false,
                    showSubtitleTimingDialog = false, showMoreDialog = false, episodeStreamsVideo = null,
                )
            }
            // Clears the error first, so the error panel comes down while the same URL and headers
            // restart at the current position, or at 0 when none is known.
            PlayerEvent.OnRetry -> {
                controller._uiState.update { it.copy(error = null) }
                controller.startPlayback(controller.currentStreamUrl, controller.currentHeaders, controller.currentPlaybackPositionMs() ?: 0L)
            }
            PlayerEvent.OnReportPlaybackIssue -> reportPlaybackIssue()
            // forceRefresh reloads even when a list is already present, unlike the panel-open
            // path.
            PlayerEvent.OnRefreshSources -> controller.loadSourceStreams(forceRefresh = true)
            is PlayerEvent.OnSourceAddonFilterSelected -> controller._uiState.update { it.copy(sourceSelectedAddonFilter = event.addonName) }
            is PlayerEvent.OnSelectStream -> controller.switchToSourceStream(event.stream)
            is PlayerEvent.OnSelectAudioTrack -> {
                // Uses media3's audio track-type constant, and closes the overlay once a track is
                // picked.
                controller.selectTrack(event.track, androidx.media3.common.C.TRACK_TYPE_AUDIO)
                controller._uiState.update { it.copy(showAudioOverlay = false) }
            }
            is PlayerEvent.OnSelectInternalSubtitle -> {
                // Any addon subtitle is dropped first, so only one subtitle source is active. A
                // null track turns text tracks off, and the overlay stays open.
                controller.selectAddonSubtitle(null)
                val track = event.track
                if (track == null) controller.disableTextTracks() else controller.selectTrack(track, androidx.media3.common.C.TRACK_TYPE_TEXT)
            }
            is PlayerEvent.OnSelectAddonSubtitle -> controller.selectAddonSubtitle(event.subtitle)
            is PlayerEvent.OnSelectEpisode -> {
                // The panel closes before the switch. autoPlay false marks this as the user's
                // choice, not a post-play advance.
                controller._uiState.update { it.copy(showEpisodesPanel = false) }
                controller.playEpisode(event.video, autoPlay = false)
            }
            is PlayerEvent.OnAdjustAudioDelay -> {
                // The new manual total is the current total plus the step, with other parts kept
                // by withManualTotal. Example: total 100 ms and delta +50 give 150 ms. The
                // returned parts decide what can be saved.
                val parts = controller.updateAudioDelay { it.withManualTotal(it.totalMs + event.deltaMs) }
                // The route is read at each adjustment, so a change of output device saves under
                // that device's key. Nothing is saved without a route, without a persistable
                // device part, or with the setting off.
                val route = AudioOutputRouteDetector.currentRoute(context)
                val deviceMs = parts.persistableDeviceMs
                if (route != null && deviceMs != null && controller.currentPlayerSettingsForReport.rememberAudioDelayPerDevice) {
                    viewModelScope.launch { audioDelayRouteDataStore.save(route.key, deviceMs) }
                }
            }
            is PlayerEvent.OnAdjustSubtitleDelay -> controller.setSubtitleDelayMs(state.subtitleDelayMs + event.deltaMs, true)
            is PlayerEvent.OnResetSubtitleDelay -> controller.setSubtitleDelayMs(event.delayMs, true)
            is PlayerEvent.OnSetSubtitleFont -> viewModelScope.launch { playerSettingsDataStore.setSubtitleFontId(event.fontId) }
            is PlayerEvent.OnSetSubtitleBackgroundColor -> viewModelScope.launch { playerSettingsDataStore.setSubtitleBackgroundColor(event.color) }
            is PlayerEvent.OnSetSubtitleBackgroundRadius -> viewModelScope.launch { playerSettingsDataStore.setSubtitleBackgroundRadius(event.radius.coerceAtLeast(0)) }
            is PlayerEvent.OnSetSubtitleShadowEnabled -> viewModelScope.launch { playerSettingsDataStore.setSubtitleShadowEnabled(event.enabled) }
            is PlayerEvent.OnSetSubtitleShadowOpacity -> viewModelScope.launch { playerSettingsDataStore.setSubtitleShadowOpacity(event.opacity.coerceIn(0, 100)) }
            is PlayerEvent.OnSetSubtitleShadowSize -> viewModelScope.launch { playerSettingsDataStore.setSubtitleShadowSize(event.size.coerceAtLeast(0)) }
        }
    }

    /** The cloud library file this player was opened on, when it was. */
    private fun cloudSession() = cloudPlaybackSessionStore.current?.takeIf { controller.contentType == "cloud" && it.id == controller.currentVideoId }

    /** Files the last playback error with the reports service, when the user allows playback issue reports. */
    private fun reportPlaybackIssue() {
        // Nothing happens without a recorded issue, or when reports are turned off in the latest
        // settings.
        val issue = controller.lastPlaybackIssueError ?: return
        if (!controller.currentPlayerSettingsForReport.playbackIssueReportsEnabled) return
        val args = controller.navigationArgs
        val diagnostics = controller.lastPlaybackDiagnosticsForReport
        // The report is assembled on the calling thread. A null versionName is sent as an empty
        // string.
        val report = PlaybackIssueReportDto(
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            deviceModel = Build.MODEL,
            androidVersion = Build.VERSION.RELEASE,
            contentId = args.contentId,
            contentType = args.contentType,
            videoId = args.videoId,
            addonName = args.addonName,
            playerEngine = controller.currentInternalPlayerEngine.name,
            errorMessage = issue.errorMessage,
            errorCode = issue.errorCode,
            errorCodeName = issue.errorCodeName,
            exceptionClass = issue.exceptionClass,
            causeClass = issue.causeClass,
            causeMessage = issue.causeMessage,
            httpStatus = issue.httpStatus,
            diagnostics = diagnostics?.let {
                // Only these four diagnostic fields are sent, under fixed keys, and with no
                // diagnostics the field is null.
                mapOf("stream_host" to it.streamHost, "engine" to it.engine, "result" to it.result, "rebuffer_count" to it.rebufferCount)
            },
        )
        // The flag takes the submission's outcome, so a failed send sets it to false.
        viewModelScope.launch {
            val sent = playbackIssueReportRepository.submitReport(report).isSuccess
            controller._uiState.update { it.copy(playbackIssueReported = sent) }
        }
    }

    // Order matters: the torrent stream and the cloud position are handled while the controller
    // can still report them, and controller.onCleared runs just before super.
    override fun onCleared() {
        // The torrent engine's stream ends with the player that plays it.
        if (controller.isTorrentStream) torrentService.stopStream()
        // A cloud library file keeps where it was left.
        val position = controller.currentPlaybackPositionMs()?.takeIf { it > 0L }
        val file = cloudSession()
        // NonCancellable replaces the scope's job, so the save still runs while viewModelScope is
        // cancelled as the view model clears. A position of 0 or an unknown position isn't saved.
        if (file != null && position != null) viewModelScope.launch(NonCancellable) { cloudPlaybackProgressStore.savePosition(file.id, position) }
        controller.onCleared()
        super.onCleared()
    }
}

/** Reads the player route's arguments; absent optional values take their defaults. */
internal fun playerNavigationArgs(handle: SavedStateHandle): PlayerNavigationArgs {
    // Any stored type is read through toString, and a blank value counts as missing. Ints that
    // don't parse become null.
    fun string(key: String): String? = handle.get<Any?>(key)?.toString()?.takeIf { it.isNotBlank() }
    fun int(key: String): Int? = string(key)?.toIntOrNull()
    // Headers arrive as newline-separated "Name: value" lines and are split at the first colon
    // only, so "X-Key: a:b" gives "X-Key" to "a:b". Lines without a colon are dropped, names and
    // values are trimmed, and for a repeated name toMap keeps the last.
    val headers = string("headers")?.split('\n')
        ?.mapNotNull { line -> line.split(':', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() } }
        ?.toMap()
        .orEmpty()
    // A missing title becomes "", and a missing or non-numeric start position becomes 0. Every
    // other absent value stays null.
    return PlayerNavigationArgs(
        streamUrl = string("streamUrl"),
        headers = headers,
        title = string("title").orEmpty(),
        contentId = string("contentId"),
        contentType = string("contentType"),
        contentName = string("contentName"),
        videoId = string("videoId"),
        season = int("season"),
        episode = int("episode"),
        episodeTitle = string("episodeTitle"),
        poster = string("poster"),
        backdrop = string("backdrop"),
        logo = string("logo"),
        streamName = string("streamName"),
        addonName = string("addonName"),
        infoHash = string("infoHash"),
        fileIdx = int("fileIdx"),
        filename = string("filename"),
        bingeGroup = string("bingeGroup"),
        audioUrl = string("audioUrl"),
        startPositionMs = string("startPositionMs")?.toLongOrNull() ?: 0L,
        profileId = int("profileId"),
    )
}
