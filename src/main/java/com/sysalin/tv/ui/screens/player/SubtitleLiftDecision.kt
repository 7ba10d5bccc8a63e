package com.sysalin.tv.ui.screens.player


/** The lift to apply now, and the cue during which a lift drop was asked (null when none is pending). */
internal data class SubtitleLiftDecision(
    val liftPx: Float,
    val pendingDropCueVersion: Long?,
)
