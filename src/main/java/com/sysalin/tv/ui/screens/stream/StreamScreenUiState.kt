package com.sysalin.tv.ui.screens.stream

import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream

/** How far one source (addon, plugin or server) got with its answer. */
enum class SourceChipStatus { LOADING, SUCCESS, ERROR }

data class SourceChip(val name: String, val status: SourceChipStatus)

data class StreamScreenUiState(
    val title: String = "",
    val isLoading: Boolean = true,
    val error: String? = null,
    /** Streams grouped by source, in the user's addon order. */
    val addonStreams: List<AddonStreams> = emptyList(),
    /** The same streams flattened, as the list shows them. */
    val allStreams: List<Stream> = emptyList(),
    val sourceChips: List<SourceChip> = emptyList(),
    /** The profile has badge filters: streams without a badge are dimmed. */
    val hasBadgeRules: Boolean = false,
    /** Direct auto-play: a stream is being picked without the user. */
    val isDirectAutoPlayPending: Boolean = false,
    val showDirectAutoPlayOverlay: Boolean = false,
    val directAutoPlayMessage: String? = null,
    /** The stream picked for auto-play; the screen hands it to the player. */
    val directAutoPlayStream: Stream? = null,
)

/** What the stream screen knows of the title, for progress and scrobbles after playback. */
data class StreamPlaybackInfo(
    val contentType: String?,
    val contentName: String?,
    val title: String,
    val poster: String?,
    val backdrop: String?,
    val logo: String?,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
    val profileId: Int?,
    val year: Int? = null,
)
