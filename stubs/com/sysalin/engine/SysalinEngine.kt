// Stand-in for the Sysalin torrent engine (com.sysalin.engine), which is not published to any
// reachable registry. Instead of running a native torrent client it downloads nothing: it offers
// the stats and events flows the app collects, with neutral (zero) stats and no events, and a
// shutdown that resets the stats.
package com.sysalin.engine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class SysalinEngine {
    private val _stats = MutableStateFlow(SysalinEngineStats())
    /** Latest engine figures; nothing is downloaded, so they stay at zero. */
    val stats: StateFlow<SysalinEngineStats> = _stats.asStateFlow()

    private val _events = MutableSharedFlow<SysalinEvent>(extraBufferCapacity = 64)
    /** Engine events; with no torrents running, none are emitted. */
    val events: Flow<SysalinEvent> = _events.asSharedFlow()

    /** Stops the engine: there is nothing to stop, so it only resets the stats. */
    fun shutdown() {
        _stats.value = SysalinEngineStats()
    }
}
