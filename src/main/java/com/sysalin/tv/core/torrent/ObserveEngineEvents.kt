package com.sysalin.tv.core.torrent

import com.sysalin.engine.SysalinEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts stats collection as a child coroutine of scope, then suspends collecting events until
 * that flow ends or is cancelled.
 */
internal suspend fun observeEngineEvents(
    scope: CoroutineScope,
    activeEngine: SysalinEngine,
    service: TorrentService,
) {
    scope.launch { collectEngineStats(activeEngine, service) }
    activeEngine.events.collect(EventCollector(service, activeEngine))
}
