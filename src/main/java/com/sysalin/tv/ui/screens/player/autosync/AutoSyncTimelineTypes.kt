package com.sysalin.tv.ui.screens.player.autosync

import kotlin.math.roundToLong

/** One cue of a retimed subtitle: where it was, and where the alignment puts it. */
data class AutoSyncRetimedCue(
    val originalStartTimeMs: Long,
    val originalEndTimeMs: Long,
    val startTimeMs: Long,
    val endTimeMs: Long,
)

/**
 * The linear alignment found for a subtitle (reference time = original * scale + intercept), its
 * retimed cues, how it was found, and how well it fits.
 */
data class AutoSyncTimelineRetimeResult(
    val cues: List<AutoSyncRetimedCue>,
    val alignmentScale: Double,
    val alignmentInterceptMs: Double,
    val alignmentSource: String,
    val confident: Boolean,
    val medianGroupResidualMs: Double,
)

/** The timeline chosen for a subtitle URL; [reused] when it came from an earlier search. */
data class AutoSyncResolvedTimeline(
    val subtitleUrl: String,
    val timeline: AutoSyncTimelineRetimeResult,
    val reused: Boolean,
)

/** Maps subtitle times through a retime result's alignment; ends never fall before their start. */
class AutoSyncTimelineTimeMapper(private val timeline: AutoSyncTimelineRetimeResult) {
    private val startsByOriginal: Map<Long, Long> = timeline.cues.associate { it.originalStartTimeMs to it.startTimeMs }
    private val endsByOriginal: Map<Long, Long> = timeline.cues.associate { it.originalEndTimeMs to it.endTimeMs }

    private fun linear(ms: Long): Long =
        (ms * timeline.alignmentScale + timeline.alignmentInterceptMs).roundToLong().coerceAtLeast(0L)

    /** A known cue start keeps its retimed value; any other time follows the linear alignment. */
    fun mapStartMs(ms: Long): Long = startsByOriginal[ms] ?: linear(ms)

    fun mapEndMs(ms: Long): Long = endsByOriginal[ms] ?: linear(ms)
}
