// Stand-in for the Sysalin torrent engine (com.sysalin.engine), which is not published to any
// reachable registry. Instead of running a native torrent client it serves the torrents of the
// local replacements (LocalServers, Catalogue.torrents): a stream's local url is the replacements'
// file of that torrent, at hand at once, so the stats show it fetched and cached from one seed. A
// torrent they lack fails with a TorrentError event; a stopped stream answers with StreamStopped.
package com.sysalin.engine

import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class SysalinEngine {
    private val _stats = MutableStateFlow(SysalinEngineStats())
    /** Latest engine figures: zero until a stream runs. */
    val stats: StateFlow<SysalinEngineStats> = _stats.asStateFlow()

    private val _events = MutableSharedFlow<SysalinEvent>(extraBufferCapacity = 64)
    /** Engine events: a torrent that fails, a stream that stops. */
    val events: Flow<SysalinEvent> = _events.asSharedFlow()

    /**
     * Streams file [fileIdx] (the first when null) of the torrent [infoHash] as [streamId] and
     * gives the local url the player opens; null, after a TorrentError event, for a torrent no
     * peer has.
     */
    fun startStream(infoHash: String, fileIdx: Int?, streamId: String): String? {
        val (url, size) = LocalServers.torrentFile(infoHash, fileIdx) ?: run {
            _events.tryEmit(SysalinEvent(SysalinEventType.TorrentError, torrentId = infoHash, streamId = streamId, message = "No peer has this torrent"))
            return null
        }
        _stats.value = SysalinEngineStats(size, 0L, 1, 1, size, size)
        return url
    }

    /** Stops the stream [streamId] as asked by [requestId]; its file stays in the disk cache, unprotected. */
    fun stopStream(streamId: String, requestId: String) {
        _stats.value = SysalinEngineStats(diskCacheUsedBytes = _stats.value.diskCacheUsedBytes)
        _events.tryEmit(SysalinEvent(SysalinEventType.StreamStopped, requestId = requestId, streamId = streamId))
    }

    /** Stops the engine: the stats go back to zero. */
    fun shutdown() {
        _stats.value = SysalinEngineStats()
    }
}
