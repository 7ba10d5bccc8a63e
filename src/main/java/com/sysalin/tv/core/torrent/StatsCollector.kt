/*
 * Forwards the disk-cache used and protected byte counts from each stats sample to the service.
 * Samples from an engine that is no longer the service's current one are dropped.
 */
package com.sysalin.tv.core.torrent

import com.sysalin.engine.SysalinEngine
import com.sysalin.engine.SysalinEngineStats

import kotlinx.coroutines.flow.FlowCollector

internal class StatsCollector(
    private val service: TorrentService,
    private val activeEngine: SysalinEngine,
) : FlowCollector<SysalinEngineStats> {
    override suspend fun emit(stats: SysalinEngineStats) {
        if (service.engine === activeEngine) {
            service.updateCacheState(stats.diskCacheUsedBytes, stats.diskCacheProtectedBytes)
        }
    }
}
