/*
 * Once a second, for as long as scope is active, reads the engine's latest stats and the shared
 * phase and offers the service a Connecting state. The generation is passed along so that the
 * service can tie each update to the start that produced it.
 */
package com.sysalin.tv.core.torrent

import android.util.Log

import com.sysalin.engine.SysalinEngine

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun startStartupStatsPolling(
    scope: CoroutineScope,
    activeEngine: SysalinEngine,
    service: TorrentService,
    generation: Long,
    phase: AtomicReference<String>,
) {
    while (scope.isActive) {
        val stats = activeEngine.stats.value
        val statePhase = phase.get()
        service.updateConnectingIfCurrent(
            generation,
            TorrentState.Connecting(
                phase = statePhase,
                downloadRateBytes = stats.downloadRateBytesPerSecond,
                uploadRateBytes = stats.uploadRateBytesPerSecond,
                peerCount = stats.connectedPeers,
                seedCount = stats.connectedSeeds,
            ),
        )
        // The phase is read again here rather than reusing statePhase. If another thread changes
        // it in between, the logged phase can differ from the published one.
        Log.i(
            "NuvioP2PDiag",
            "startupSample phase=${phase.get()} ${diagnosticSummary(stats)}",
        )
        // The delay also throws on cancellation, so the loop ends even between isActive checks.
        delay(1_000L)
    }
}
