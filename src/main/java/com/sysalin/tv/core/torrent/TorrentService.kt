package com.sysalin.tv.core.torrent

import android.content.Context
import com.sysalin.engine.SysalinEngine
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the Sysalin torrent engine and the one torrent stream the app plays at a time: it starts
 * the engine with its event and stats collection, follows the starting stream, turns unexpected
 * engine events into error states, and stops streams (and the engine) in order.
 *
 * Every change of the current stream bumps [streamGeneration] under [lifecycleLock]; work tagged
 * with an older generation (startup polling) no longer touches the state.
 */
@Singleton
class TorrentService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val torrentSettings: TorrentSettings,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val lifecycleLock = Any()

    @Volatile
    internal var engine: SysalinEngine? = null

    @Volatile
    internal var currentTorrentId: String? = null

    @Volatile
    internal var currentStreamId: String? = null

    @Volatile
    internal var streamGeneration: Long = 0L

    /** The startup polling of the current stream. */
    internal var statsJob: Job? = null

    internal val _state = MutableStateFlow<TorrentState>(TorrentState.Idle)

    /** The engine's disk cache figures, from its stats flow. */
    internal val cacheState = MutableStateFlow(TorrentCacheState())

    private val startupPhase = AtomicReference("")
    private var engineJob: Job? = null
    private var cleanupJob: Job? = null

    /** The running engine; the first call starts it and the collection of its events and stats. */
    internal fun ensureEngine(): SysalinEngine = synchronized(lifecycleLock) {
        engine ?: SysalinEngine().also { started ->
            engine = started
            engineJob = scope.launch { observeEngineEvents(this, started, this@TorrentService) }
        }
    }

    /**
     * Makes the engine's stream [streamId] of torrent [torrentId] the current one: the state turns
     * Connecting in [phase] and is sampled each second until the stream changes. Returns the
     * stream's generation.
     */
    internal fun attachStream(torrentId: String, streamId: String, phase: String): Long =
        synchronized(lifecycleLock) {
            val activeEngine = ensureEngine()
            val generation = ++streamGeneration
            currentTorrentId = torrentId
            currentStreamId = streamId
            startupPhase.set(phase)
            statsJob?.cancel()
            _state.value = TorrentState.Connecting(phase, 0L, 0L, 0, 0)
            statsJob = scope.launch {
                startStartupStatsPolling(this, activeEngine, this@TorrentService, generation, startupPhase)
            }
            generation
        }

    /**
     * Streams file [fileIdx] of torrent [infoHash] through the engine (started on first use) as
     * the current stream and gives the local url the player opens; null when the engine fails,
     * the state then saying why.
     */
    fun startStream(infoHash: String, fileIdx: Int?): String? {
        val streamId = "$infoHash:${fileIdx ?: 0}"
        val activeEngine = ensureEngine()
        attachStream(infoHash, streamId, PHASE_METADATA)
        return activeEngine.startStream(infoHash, fileIdx, streamId)
    }

    /**
     * Stops the current stream and, with [shutdownEngine], the engine. The state is Idle at once;
     * the cleanup runs in the background after any earlier one.
     */
    fun stopStream(shutdownEngine: Boolean = false) {
        synchronized(lifecycleLock) {
            val detached = DetachedStream(
                torrentId = currentTorrentId,
                streamId = currentStreamId,
                statsJob = statsJob,
                engine = if (shutdownEngine) engine else null,
                engineJob = if (shutdownEngine) engineJob else null,
            )
            currentStreamId?.let { engine?.stopStream(it, requestId = "stop-$streamGeneration") }
            streamGeneration++
            currentTorrentId = null
            currentStreamId = null
            statsJob = null
            if (shutdownEngine) {
                engine = null
                engineJob = null
            }
            _state.value = TorrentState.Idle
            val previousCleanup = cleanupJob
            cleanupJob = scope.launch { scheduleStop(previousCleanup, this@TorrentService, detached, shutdownEngine) }
        }
    }

    internal fun unknownErrorMessage(): String = UNKNOWN_ERROR_MESSAGE

    /** Publishes a startup sample, unless the stream it was taken for is no longer current. */
    internal fun updateConnectingIfCurrent(generation: Long, connecting: TorrentState.Connecting) {
        synchronized(lifecycleLock) {
            if (generation == streamGeneration) _state.value = connecting
        }
    }

    internal fun updateCacheState(usedBytes: Long, protectedBytes: Long) {
        cacheState.value = TorrentCacheState(usedBytes, protectedBytes)
    }

    /** Ends what [detached] left running; with [shutdownEngine], also the engine it names. */
    internal suspend fun cleanupDetachedStream(detached: DetachedStream, shutdownEngine: Boolean) {
        detached.statsJob?.cancelAndJoin()
        if (shutdownEngine) {
            detached.engineJob?.cancelAndJoin()
            detached.engine?.let { closeEngine(it) }
            cacheState.value = TorrentCacheState()
        }
    }

    /** What a stopped stream left behind, taken out of the service so a new stream can start. */
    class DetachedStream internal constructor(
        val torrentId: String?,
        val streamId: String?,
        internal val statsJob: Job?,
        internal val engine: SysalinEngine?,
        internal val engineJob: Job?,
    )

    private companion object {
        const val PHASE_METADATA = "metadata"
        const val UNKNOWN_ERROR_MESSAGE = "The torrent engine stopped with an unknown error"
    }
}
