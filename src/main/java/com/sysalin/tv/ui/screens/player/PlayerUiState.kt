package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.core.streams.CompiledStreamBadgeFilter
import com.sysalin.tv.core.streams.StreamBadgePlacement
import com.sysalin.tv.data.local.InternalPlayerEngine
import com.sysalin.tv.data.local.SubtitleStyleSettings
import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.domain.model.Video

/** Everything the player screen draws, as one immutable snapshot the controller updates. */
data class PlayerUiState(
    val showControls: Boolean = true,
    val isBuffering: Boolean = false,
    val isPlaying: Boolean = false,
    val isLoading: Boolean = true,
    val loadingStartedAtMs: Long = 0L,
    val isPlaybackEnded: Boolean = false,
    val error: String? = null,
    /** The error panel offers to report the failure (Settings > Advanced). */
    val playbackIssueReportsEnabled: Boolean = false,
    val playbackIssueReported: Boolean = false,
    val playbackFailureOffersMpvSwitch: Boolean = false,
    val engineFailureCause: String? = null,
    val showLoadingOverlay: Boolean = true,
    val loadingOverlayEnabled: Boolean = true,
    val loadingMessage: String? = null,
    val loadingProgress: Float? = null,
    val startupOverlayVisible: Boolean = false,
    val showPauseOverlay: Boolean = false,
    val pendingSeekPosition: Long? = null,
    val postPlayDismissedForCurrentEpisode: Boolean = false,
    val postPlayMode: PostPlayMode? = null,
    val nextEpisode: Video? = null,
    val playbackSpeed: Float = 1f,
    val title: String = "",
    val description: String? = null,
    val castMembers: List<MetaCastMember> = emptyList(),
    val currentPosition: Long = 0L,
    val duration: Long = 0L,
    val bufferedPosition: Long = 0L,
    val chapters: List<PlayerChapter> = emptyList(),
    val audioTracks: List<TrackInfo> = emptyList(),
    val subtitleTracks: List<TrackInfo> = emptyList(),
    val internalPlayerEngine: InternalPlayerEngine = InternalPlayerEngine.EXOPLAYER,
    val currentStreamUrl: String? = null,
    val currentStreamName: String? = null,
    val currentStreamInfoHash: String? = null,
    val isServerStream: Boolean = false,
    val sourceAllStreams: List<Stream> = emptyList(),
    val isLoadingSourceStreams: Boolean = false,
    val sourceSelectedAddonFilter: String? = null,
    /** The episode whose stream list the Episodes panel shows, with its streams. */
    val episodeStreamsVideo: Video? = null,
    val episodeAllStreams: List<Stream> = emptyList(),
    val isLoadingEpisodeStreams: Boolean = false,
    val episodeSelectedAddonFilter: String? = null,
    val lastActiveAddonName: String? = null,
    val showFileSizeBadges: Boolean = true,
    val showAddonLogo: Boolean = true,
    val streamBadgePlacement: StreamBadgePlacement = StreamBadgePlacement.BOTTOM,
    val playerBadgeFilters: List<CompiledStreamBadgeFilter> = emptyList(),
    val addonSubtitles: List<Subtitle> = emptyList(),
    val selectedAddonSubtitle: Subtitle? = null,
    val subtitleDelayMs: Int = 0,
    /** The audio delay's total (the device's, the stream's and the user's parts). */
    val audioDelayMs: Int = 0,
    val currentSeason: Int? = null,
    val currentEpisode: Int? = null,
    val episodes: List<Video> = emptyList(),
    val episodesSelectedSeason: Int? = null,
    val blurUnwatchedEpisodes: Boolean = false,
    val aspectMode: AspectMode = AspectMode.FIT,
    val transparentLetterbox: Boolean = false,
    /** The playback stats read-out (Settings › Advanced). */
    val playerStatsHudEnabled: Boolean = false,
    val showStreamSourceIndicator: Boolean = false,
    val streamSourceIndicatorText: String? = null,
    val partyBehind: Boolean = false,
    val partyBehindMs: Long? = null,
    val partyMessage: String? = null,
    val showEpisodesPanel: Boolean = false,
    val showSourcesPanel: Boolean = false,
    val showPartyPanel: Boolean = false,
    val showChaptersPanel: Boolean = false,
    val showAudioOverlay: Boolean = false,
    val showSubtitleOverlay: Boolean = false,
    val showSubtitleStylePanel: Boolean = false,
    val showSpeedDialog: Boolean = false,
    val showSubtitleDelayOverlay: Boolean = false,
    val showSubtitleTimingDialog: Boolean = false,
    val showMoreDialog: Boolean = false,
    val showStreamInfoOverlay: Boolean = false,
    val showStreamInfoPanel: Boolean = false,
    val autoSyncToast: String? = null,
    /** The title's content advisories, shown as playback starts (parental guide). */
    val parentalGuideWarnings: List<String> = emptyList(),
    /** libass draws ASS subtitles on an overlay surface over the video (useLibass, overlay render type). */
    val libassOverlay: Boolean = false,
    val skipIntervals: List<SkipInterval> = emptyList(),
    val subtitleStyle: SubtitleStyleSettings = SubtitleStyleSettings(),
)

/** What the end-of-episode prompt shows. */
sealed class PostPlayMode {
    data object StillWatching : PostPlayMode()
    data class AutoPlay(val countdownSec: Int) : PostPlayMode()
}

data class PostPlayRecommendationUiState(
    val isVisible: Boolean = false,
)

enum class AspectMode {
    FIT,
    FILL,
    ZOOM,
}

enum class SubtitleDelayFocusTarget {
    SLIDER,
    RESET,
    SYNC_LINE,
}

/** One audio or text track of the playing stream; [index] is its position in the player's track list. */
data class TrackInfo(
    val index: Int,
    val name: String,
    val language: String?,
    val isSelected: Boolean,
    val codec: String? = null,
    val channelCount: Int? = null,
    val sampleRate: Int? = null,
)

/** Step sizes of held-key scrubbing: longer holds seek further per repeat. */
object PlayerScrubRates {
    fun deltaMsForKeyRepeat(repeatCount: Int, forward: Boolean): Long {
        val step = when {
            repeatCount < 5 -> 10_000L
            repeatCount < 15 -> 30_000L
            repeatCount < 30 -> 60_000L
            else -> 120_000L
        }
        return if (forward) step else -step
    }
}
