package com.sysalin.tv.ui.screens.player

/**
 * One entry of the track-list query cache.
 *
 * [awaitsChannelCount] reports whether retries remain
 * ([channelCountRetriesLeft] > 0) while an audio track still has a null
 * channel count; non-audio tracks are ignored.
 */
internal class MpvTrackListCache(
    val path: String?,
    val count: Int,
    val tracks: List<MpvTrack>,
    val channelCountRetriesLeft: Int,
) {
    /**
     * False once retries run out, even if an audio track still lacks a channel count.
     */
    fun awaitsChannelCount(): Boolean =
        channelCountRetriesLeft > 0 &&
            tracks.any { it.type == "audio" && it.channelCount == null }
}
