/*
 * Holds one reading of MPV transport state, which MpvMediaSessionPlayer turns into MediaSession
 * state; all times are in milliseconds.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.common.MediaItem

data class MpvMediaSessionSnapshot(
    val mediaId: String,
    val mediaItem: MediaItem,
    val durationMs: Long,
    val positionMs: Long,
    val bufferedPositionMs: Long,
    val isPlaying: Boolean,
    val isBuffering: Boolean,
    val isEnded: Boolean,
    val isSeekable: Boolean,
    val speed: Float
)
