package com.sysalin.tv.ui.screens.player

import kotlin.math.abs

/** MPV property names shared by mpv playback plumbing. */
internal const val MPV_SID_PROPERTY = "sid"

/**
 * Factor used to derive the mpv subtitle outline size from a logical outline width.
 */
private const val MPV_TEXT_OUTLINE_SIZE_PER_WIDTH = 0.5
internal const val MPV_SUB_TEXT_PROPERTY = "sub-text"
internal const val MPV_TRACK_LIST_PROPERTY = "track-list"

/**
 * Minimum lead of the pts clock over mpv time-pos (on top of the audio delay) before the pts
 * value is preferred over time-pos.
 */
internal const val MPV_VIDEO_PTS_GLITCH_MIN_SEC = 10.0

/**
 * Path to compare against for [url]: for a different request the current non-empty path,
 * otherwise the path seen when the request was made, unless mpv already reports the new media.
 */
internal fun mpvPathBaselineForRequest(
    url: String,
    requestedUrl: String?,
    pathAtRequest: String?,
    currentPath: String?,
): String? = when {
    url != requestedUrl -> currentPath?.takeIf { it.isNotEmpty() }
    // No baseline once mpv already reports the requested media.
    isMpvPositionFromMediaRequest(url, pathAtRequest, currentPath) -> null
    else -> pathAtRequest
}

/**
 * `true` when mpv's current path belongs to [requestedUrl]. A path that still equals the one
 * seen at request time (e.g. a stale idle preview) does not match the new stream.
 */
internal fun isMpvPositionFromMediaRequest(
    requestedUrl: String?,
    pathAtRequest: String?,
    currentPath: String?,
): Boolean = when {
    // With no pending request, whatever mpv reports is accepted.
    requestedUrl == null -> true
    currentPath.isNullOrEmpty() -> false
    currentPath == requestedUrl -> true
    // Any non-empty path other than the one seen at request time counts as the new media, even if
    // it differs from requestedUrl.
    currentPath != pathAtRequest -> true
    else -> false
}

/**
 * Uses [audioPtsSec] instead of [timePosSec] when it leads time-pos by more than the audio
 * delay plus [MPV_VIDEO_PTS_GLITCH_MIN_SEC] and no seek is in progress.
 */
internal fun mpvPlaybackPositionSec(
    timePosSec: Double,
    audioPtsSec: Double?,
    seeking: Boolean,
    audioDelaySec: Double,
): Double {
    if (audioPtsSec == null || seeking) return timePosSec
    // abs() makes a negative delay widen the gap too. With delay -0.3 the gap is 10.3, so pts 25.0
    // against time-pos 14.0 (a lead of 11.0) gives 25.0.
    val allowedGap = abs(audioDelaySec) + MPV_VIDEO_PTS_GLITCH_MIN_SEC
    // Only a lead counts: pts behind time-pos, or equal to it, always yields time-pos.
    return if (audioPtsSec - timePosSec > allowedGap) audioPtsSec else timePosSec
}

/**
 * Text-based codecs that mpv can render with libass styling options.
 */
internal val MPV_STYLED_SUBTITLE_CODECS: Set<String> = setOf(
    "subrip",
    "srt",
    "webvtt",
    "text",
    "mov_text",
    "microdvd",
    "mpl2",
    "subviewer",
    "subviewer1",
    "sami",
    "realtext",
)
