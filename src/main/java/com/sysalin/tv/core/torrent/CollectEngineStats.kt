/*
 * Suspends while it collects the engine's stats flow into a StatsCollector bound to this service.
 */
package com.sysalin.tv.core.torrent

import com.sysalin.engine.SysalinEngine

internal suspend fun collectEngineStats(activeEngine: SysalinEngine, service: TorrentService) {
    activeEngine.stats.collect(StatsCollector(service, activeEngine))
}
