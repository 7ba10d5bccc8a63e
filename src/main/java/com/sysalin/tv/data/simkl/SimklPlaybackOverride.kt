package com.sysalin.tv.data.simkl

import kotlinx.serialization.Serializable

/**
 * Pairs an optional storage revision with a list of playback sessions.
 * `storageRevision` is optional when decoding; `playback` is required.
 */
@Serializable
internal data class SimklPlaybackOverride(
    val storageRevision: String? = null,
    val playback: List<SimklPlaybackSession>,
)
