package com.sysalin.tv.core.torrent

/** Where the torrent stream the player waits for stands. */
sealed class TorrentState {
    /** No stream is running. */
    data object Idle : TorrentState()

    /** The stream is starting: the startup [phase] and the swarm figures sampled each second. */
    data class Connecting(
        val phase: String,
        val downloadRateBytes: Long,
        val uploadRateBytes: Long,
        val peerCount: Int,
        val seedCount: Int,
    ) : TorrentState()

    /** The engine reported a failure of the current torrent or stream. */
    data class Error(val message: String) : TorrentState()
}

/** How much of the engine's disk cache is used, and how much of it the current stream protects. */
data class TorrentCacheState(
    val usedBytes: Long = 0L,
    val protectedBytes: Long = 0L,
)
