package com.sysalin.tv.ui.screens.stream

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.debrid.DebridStreamPresentation
import com.sysalin.tv.core.debrid.DirectDebridPlayableResult
import com.sysalin.tv.core.debrid.DirectDebridResolver
import com.sysalin.tv.core.debrid.DirectDebridStreamPreparer
import com.sysalin.tv.core.party.PartyRepository
import com.sysalin.tv.core.party.partyMediaKey
import com.sysalin.tv.core.player.ExternalPlaybackMetadata
import com.sysalin.tv.core.player.ExternalPlaybackTracker
import com.sysalin.tv.core.player.SubtitleInput
import com.sysalin.tv.core.player.SubtitleFileCache
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.streams.CompiledStreamBadgeFilter
import com.sysalin.tv.core.streams.StreamBadgePresentation
import com.sysalin.tv.core.streams.YouTubeStreamResolver
import com.sysalin.tv.core.torrent.TorrentService
import com.sysalin.tv.core.torrent.TorrentSettings
import com.sysalin.tv.core.tracking.TrackingCatalogReference
import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.local.BingeGroupCacheDataStore
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.PlayerPreference
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.data.local.StreamLinkCacheDataStore
import com.sysalin.tv.data.mediaserver.ServerPlayback
import com.sysalin.tv.data.mediaserver.ServerStreams
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBehaviorHints
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.StreamRepository
import com.sysalin.tv.domain.repository.SubtitleRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The stream list of one title or episode: asks every installed addon (and the media servers and
 * plugins, through [StreamRepository]) for streams, lists them as they arrive in the user's addon
 * order, and picks one to play by itself when the auto-play settings say so. The route gives
 * contentType, videoId and the title's details (see Screen.Stream).
 */
@HiltViewModel
class StreamScreenViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val streamRepository: StreamRepository,
    private val addonRepository: AddonRepository,
    private val pluginManager: PluginManager,
    private val metaRepository: MetaRepository,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val streamLinkCacheDataStore: StreamLinkCacheDataStore,
    internal val streamBadgePresentation: StreamBadgePresentation,
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
    private val bingeGroupCacheDataStore: BingeGroupCacheDataStore,
    private val torrentSettings: TorrentSettings,
    internal val watchProgressRepository: WatchProgressRepository,
    internal val trackingScrobbleCoordinator: TrackingScrobbleCoordinator,
    private val directDebridResolver: DirectDebridResolver,
    internal val directDebridStreamPreparer: DirectDebridStreamPreparer,
    private val debridStreamPresentation: DebridStreamPresentation,
    private val youTubeStreamResolver: YouTubeStreamResolver,
    internal val externalPlaybackTracker: ExternalPlaybackTracker,
    private val subtitleRepository: SubtitleRepository,
    private val subtitleFileCache: SubtitleFileCache,
    private val torrentService: TorrentService,
    private val serverStreams: ServerStreams,
    private val serverPlayback: ServerPlayback,
    private val partyRepository: PartyRepository,
    private val profileManager: ProfileManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    internal val contentType: String = savedStateHandle.string("contentType").orEmpty()
    internal val videoId: String = savedStateHandle.string("videoId").orEmpty()
    internal val season: Int? = savedStateHandle.string("season")?.toIntOrNull()
    internal val episode: Int? = savedStateHandle.string("episode")?.toIntOrNull()
    private val contentId: String = savedStateHandle.string("contentId") ?: videoId
    /** "Start from beginning" on a continue watching card: the saved position is not resumed. */
    private val startFromBeginning: Boolean = savedStateHandle.string("startFromBeginning") == "true"
    /** "Play manually": the list is shown for the user to pick, without auto-play. */
    private val manualSelection: Boolean = savedStateHandle.string("manualSelection") == "true"

    val playbackInfo = StreamPlaybackInfo(
        contentType = contentType.ifBlank { null },
        contentName = savedStateHandle.string("contentName"),
        title = savedStateHandle.string("title").orEmpty(),
        poster = savedStateHandle.string("poster"),
        backdrop = savedStateHandle.string("backdrop"),
        logo = savedStateHandle.string("logo"),
        season = season,
        episode = episode,
        episodeTitle = savedStateHandle.string("episodeTitle"),
        profileId = savedStateHandle.string("profileId")?.toIntOrNull(),
        year = savedStateHandle.string("year")?.toIntOrNull(),
    )

    internal val _uiState = MutableStateFlow(StreamScreenUiState(title = playbackInfo.title))
    val uiState: StateFlow<StreamScreenUiState> = _uiState.asStateFlow()

    /** Auto-play already ran (or was given up) for this visit; later answers only refresh the list. */
    internal var autoPlayHandledForSession = false

    /** The stream is picked and played without showing the list (auto-play on, not manual). */
    internal var directAutoPlayFlowEnabledForSession = false

    private var loadJob: Job? = null

    /** The profile's badge filters, read as each load starts. */
    internal var badgeFilters: List<CompiledStreamBadgeFilter> = emptyList()

    private val partyKey = partyMediaKey(contentType, contentId, season, episode)

    /** The source the party's host plays this title from: the same stream is marked in the list. */
    val partySource by lazy {
        partyRepository.state.map { s -> s.party?.takeIf { !it.isHost && it.media.key == partyKey }?.media?.source }
    }

    /** The stream the party's host shares for this title, offered above the list. */
    val sharedStream by lazy {
        combine(partyRepository.sharedStream, partyRepository.state) { stream, s ->
            val party = s.party?.takeIf { !it.isHost } ?: return@combine null
            stream?.takeIf { it.mediaKey == partyKey }
                ?.let { SharedStream(it.toStream(), party.members.firstOrNull { m -> m.id == party.hostMemberId }?.displayName) }
        }
    }

    init {
        loadStreams(forceRefresh = false)
    }

    fun refresh() = loadStreams(forceRefresh = true)

    /** The user chose a stream (or auto-play did): no further auto-play in this visit. */
    fun onStreamChosen() {
        autoPlayHandledForSession = true
        _uiState.update { it.copy(showDirectAutoPlayOverlay = false, isDirectAutoPlayPending = false, directAutoPlayStream = null) }
    }

    private fun loadStreams(forceRefresh: Boolean) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val playerSettings = playerSettingsDataStore.playerSettings.first()
            badgeFilters = streamBadgePresentation.filters.first()
            val addons = addonRepository.getInstalledAddons().first().enabledAddons()
            val installedAddonOrder = addons.map { it.displayName }
            val preferredServerNames = runCatching {
                serverStreams.sources(contentType, contentId, videoId, season, episode).map { it.name }.toSet()
            }.getOrDefault(emptySet())
            // Reuse the last link: auto-play plays the link this title or episode last played, while it is kept.
            val reused = if (playerSettings.streamReuseLastLinkEnabled && playerSettings.streamAutoPlayMode != StreamAutoPlayMode.MANUAL &&
                !autoPlayHandledForSession && !manualSelection
            ) streamLinkCacheDataStore.get(videoId, playerSettings.streamReuseLastLinkCacheHours * 3_600_000L) else null
            if (reused != null) {
                autoPlayHandledForSession = true
                _uiState.update {
                    it.copy(directAutoPlayStream = Stream(
                        name = reused.streamName, url = reused.url, infoHash = reused.infoHash, fileIdx = reused.fileIdx,
                        addonName = reused.addonName.orEmpty(),
                        behaviorHints = StreamBehaviorHints(bingeGroup = reused.bingeGroup, videoSize = reused.videoSize, filename = reused.filename),
                    ))
                }
            }
            val autoPlay = playerSettings.streamAutoPlayMode != StreamAutoPlayMode.MANUAL && !autoPlayHandledForSession && !manualSelection
            directAutoPlayFlowEnabledForSession = autoPlay
            _uiState.update {
                it.copy(
                    isLoading = true,
                    error = null,
                    isDirectAutoPlayPending = autoPlay,
                    hasBadgeRules = badgeFilters.isNotEmpty(),
                    sourceChips = (preferredServerNames + installedAddonOrder).map { name -> SourceChip(name, SourceChipStatus.LOADING) },
                )
            }
            val timeoutElapsed = Ref.BooleanRef()
            val timeoutSeconds = playerSettings.streamAutoPlayTimeoutSeconds
            val isUnlimitedTimeout = timeoutSeconds <= PlayerSettings.NO_STREAM_AUTO_PLAY_TIMEOUT
            val timeoutJob = if (isUnlimitedTimeout) null else launch {
                delay(timeoutSeconds * 1000L)
                timeoutElapsed.element = true
            }
            StreamLoadInner(
                viewModel = this@StreamScreenViewModel,
                forceRefresh = forceRefresh,
                // Reuse binge group: the series' last played group picks its stream before the timeout.
                persistedBingeGroup = if (playerSettings.streamAutoPlayReuseBingeGroup && season != null) bingeGroupCacheDataStore.get(contentId) else null,
                autoSelectTriggered = Ref.BooleanRef().apply { element = !autoPlay },
                lastSuccessData = Ref.ObjectRef<List<AddonStreams>?>(),
                resolvedAutoPlayTarget = Ref.BooleanRef(),
                timeoutElapsed = timeoutElapsed,
                isUnlimitedTimeout = isUnlimitedTimeout,
                directFlowActive = autoPlay,
                installedAddonOrder = installedAddonOrder,
                preferredServerNames = preferredServerNames,
                playerSettings = playerSettings,
                khRestore = false,
                persistedFilename = null,
                persistedInfoHash = null,
                khRemembered = null,
                debridPreparationLaunched = Ref.BooleanRef(),
            ).run()
            timeoutJob?.cancel()
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Plays [stream] (a torrent as [playableStream] makes it): in the external player app when the
     * player preference says so (the tracker follows the session; [context] starts it), else in
     * the player from the saved position of this video ([streamResumeProgress]), or from the start.
     */
    fun play(source: Stream, context: Context, openPlayer: (Stream, startPositionMs: Long) -> Unit) {
        viewModelScope.launch {
            val stream = playableStream(source) ?: return@launch
            val url = stream.streamUrl
            val settings = playerSettingsDataStore.playerSettings.first()
            val group = source.behaviorHints?.bingeGroup?.takeIf { it.isNotBlank() }
            if (group != null && season != null && settings.streamAutoPlayReuseBingeGroup) bingeGroupCacheDataStore.save(contentId, group)
            if (url != null && settings.playerPreference == PlayerPreference.EXTERNAL) {
                val metadata = ExternalPlaybackMetadata(
                    contentId = contentId,
                    contentType = playbackInfo.contentType ?: "movie",
                    contentName = playbackInfo.contentName ?: playbackInfo.title,
                    poster = playbackInfo.poster,
                    backdrop = playbackInfo.backdrop,
                    logo = playbackInfo.logo,
                    videoId = videoId,
                    season = season,
                    episode = episode,
                    episodeTitle = playbackInfo.episodeTitle,
                    year = playbackInfo.year,
                    profileId = playbackInfo.profileId,
                )
                val subtitles = stream.subtitles.orEmpty().map { SubtitleInput(it.url, language = it.lang) }
                val headers = stream.behaviorHints?.proxyHeaders?.request.orEmpty()
                if (externalPlaybackTracker.launch(context, url, playbackInfo.title, headers, metadata, subtitles, startFromBeginning, ownsTorrentStream = source.isTorrent && !stream.debridResolved)) {
                    return@launch
                }
            }
            val saved = watchProgressRepository.getProgress(contentId).first()?.takeIf { it.videoId == videoId }
            openPlayer(stream, streamResumeProgress(saved, startFromBeginning)?.position ?: 0L)
        }
    }

    /**
     * [stream] as the player opens it: a YouTube video (ytId) at the url it resolves to; a torrent
     * goes through the profile's debrid account when one can resolve it, else, with peer-to-peer
     * streaming on, through the torrent engine, whose local url plays. Null when neither can.
     */
    private suspend fun playableStream(stream: Stream): Stream? {
        if (!stream.ytId.isNullOrBlank()) return youTubeStreamResolver.resolve(stream)
        if (!stream.isTorrent) return stream
        when (val resolved = directDebridStreamPreparer.resolve(stream, season, episode, isEpisode = episode != null)) {
            is DirectDebridPlayableResult.Success -> return resolved.stream
            is DirectDebridPlayableResult.Failure -> return null
            DirectDebridPlayableResult.NotResolvable -> Unit
        }
        if (!torrentSettings.settings.first().p2pEnabled) return null
        val url = torrentService.startStream(stream.effectiveInfoHash ?: return null, stream.effectiveFileIdx) ?: return null
        return stream.copy(url = url)
    }

    /** Sources that never answered are shown as failed once the load has finished. */
    internal fun markRemainingSourceChipsAsError() {
        _uiState.update { state ->
            state.copy(
                sourceChips = state.sourceChips.map {
                    if (it.status == SourceChipStatus.LOADING) it.copy(status = SourceChipStatus.ERROR) else it
                }
            )
        }
    }

    /** Saves where an external player stopped and reports the session to the trackers. */
    fun onExternalPlaybackReturned(positionMs: Long, durationMs: Long) {
        viewModelScope.launch {
            ExternalPlayerProgressSaver(contentId, playbackInfo, videoId, positionMs, durationMs, this@StreamScreenViewModel).run()
        }
    }

    /** The title as the trackers know it; null when its content id carries no catalogue id. */
    internal fun buildScrobbleItem(info: StreamPlaybackInfo): TrackingMediaReference? {
        val ids = parseTrackingExternalIds(contentId)
        if (ids.isEmpty) return null
        val isMovie = (info.contentType ?: "movie").equals("movie", ignoreCase = true)
        return TrackingMediaReference(
            kind = if (isMovie) TrackingMediaKind.MOVIE else TrackingMediaKind.SHOW,
            ids = ids,
            title = info.contentName ?: info.title,
            year = info.year,
            episode = if (!isMovie && info.episode != null) {
                TrackingEpisodeReference(info.season, info.episode, info.episodeTitle)
            } else {
                null
            },
            catalog = TrackingCatalogReference(contentId, videoId),
        )
    }

    private companion object {
        fun SavedStateHandle.string(key: String): String? = get<Any?>(key)?.toString()?.takeIf { it.isNotBlank() }
    }
}
