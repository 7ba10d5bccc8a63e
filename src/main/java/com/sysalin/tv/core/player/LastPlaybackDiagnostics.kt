package com.sysalin.tv.core.player

/**
 * What one playback attempt looked like, kept for the playback-issue report: the stream, how long
 * startup took, the formats that played, and how it ended ([result] is "Played" or "Error: ...").
 */
data class LastPlaybackDiagnostics(
    val streamHost: String? = null,
    val engine: String? = null,
    val bufferEngineEnabled: Boolean = false,
    val startedAtMs: Long = 0L,
    val timeToFirstFrameMs: Long? = null,
    val videoFormat: String? = null,
    val audioFormat: String? = null,
    val videoDecoder: String? = null,
    val result: String = "Pending",
    val rebufferCount: Int = 0,
    val rebufferTotalMs: Long = 0L,
    val vodCacheStatsText: String? = null,
)
