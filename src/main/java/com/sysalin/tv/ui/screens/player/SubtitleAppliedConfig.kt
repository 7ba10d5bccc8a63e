package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.local.SubtitleStyleSettings

// Subtitle style applied to the current track, whether the track is ASS, and the
// vertical lift in px.
internal data class SubtitleAppliedConfig(
    val style: SubtitleStyleSettings,
    val isAss: Boolean,
    val liftPx: Float
)
