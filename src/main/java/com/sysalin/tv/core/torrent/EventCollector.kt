/*
 * Logs every engine event for diagnostics and turns torrent errors and stream stops from the
 * current engine into an error state on the service. Each error branch runs under
 * service.lifecycleLock and acts only when its helper returns a non-null state. To act, it bumps
 * streamGeneration, cancels and clears the stats job, and then publishes the state. A stream stop
 * also clears the current torrent and stream ids.
 */
package com.sysalin.tv.core.torrent

import android.util.Log

import com.sysalin.engine.SysalinEngine
import com.sysalin.engine.SysalinEvent
import com.sysalin.engine.SysalinEventType

import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(
    private val service: TorrentService,
    private val activeEngine: SysalinEngine,
) : FlowCollector<SysalinEvent> {
    override suspend fun emit(event: SysalinEvent) {
        Log.i(
            "NuvioP2PDiag",
            "event type=${event.type} requestId=${event.requestId} " +
                "torrent=${event.torrentId.diagnosticId()} stream=${event.streamId.diagnosticId()} " +
                "message=${event.message.diagnosticMessage()}",
        )
        // Events from an engine that has since been replaced are only logged.
        if (service.engine !== activeEngine) return
        when (event.type) {
            SysalinEventType.TorrentError -> synchronized(service.lifecycleLock) {
                // This check is repeated under the lock because the engine can be swapped between
                // the unlocked check and taking the lock. The return exits emit entirely.
                if (service.engine !== activeEngine) return
                val errorState = unexpectedTorrentError(
                    eventTorrentId = event.torrentId,
                    currentTorrentId = service.currentTorrentId,
                    message = event.message,
                    unknownMessage = service.unknownErrorMessage(),
                ) ?: return
                // The generation is bumped before the state is published, so work tagged with the
                // old generation no longer matches.
                service.streamGeneration++
                service.statsJob?.cancel()
                service.statsJob = null
                service._state.value = errorState
            }

            SysalinEventType.StreamStopped -> synchronized(service.lifecycleLock) {
                // This is the same locked recheck as in the torrent-error branch. A replaced
                // engine's stop must not clear the new stream's ids.
                if (service.engine !== activeEngine) return
                val errorState = unexpectedStreamStopError(
                    requestId = event.requestId,
                    eventStreamId = event.streamId,
                    currentStreamId = service.currentStreamId,
                    message = event.message,
                    unknownMessage = service.unknownErrorMessage(),
                ) ?: return
                service.streamGeneration++
                service.currentTorrentId = null
                service.currentStreamId = null
                service.statsJob?.cancel()
                service.statsJob = null
                service._state.value = errorState
            }

            else -> Unit
        }
    }
}
