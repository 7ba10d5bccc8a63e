package com.sysalin.tv.core.party

import kotlin.time.TimeMark
import kotlin.time.TimeSource

/** Clock synchronized with the server with NTP-style offset estimation. */
@OptIn(kotlin.time.ExperimentalTime::class)
class PartyClock(
    private val timeSource: TimeSource = TimeSource.Monotonic,
    private val wallClockMs: () -> Long = { System.currentTimeMillis() },
) {
    private var anchorMark: TimeMark? = null
    private var anchorServerMs: Long? = null
    private var bestRoundTripMs: Long = Long.MAX_VALUE

    val isSynced: Boolean get() = anchorServerMs != null

    /** A monotonic mark to pair with a server time sample for RTT measurement. */
    fun mark(): TimeMark = timeSource.markNow()

    /** Current shared 'world' time in epoch milliseconds. */
    fun nowMs(): Long {
        // Before the first sample this returns the local wall clock, unsynced.
        val st = anchorServerMs ?: return wallClockMs()
        val mark = anchorMark ?: return wallClockMs()
        return st + mark.elapsedNow().inWholeMilliseconds
    }

    /** Fold in a sample: serverMs stamped mid-roundtrip, request sent at [sentAt]. */
    fun addSample(
        serverMs: Long,
        sentAt: TimeMark,
    ) {
        val rtt = sentAt.elapsedNow().inWholeMilliseconds.coerceAtLeast(0L)
        // Ties replace the anchor, so equally fast later samples win; slower samples are dropped
        // because their midpoint guess is less precise.
        if (rtt > bestRoundTripMs) return
        bestRoundTripMs = rtt
        // The server stamped mid-trip, so add half the RTT: serverMs 10_000 with rtt 80 anchors at
        // 10_040.
        anchorServerMs = serverMs + rtt / 2
        anchorMark = timeSource.markNow()
    }

    fun reset() {
        anchorServerMs = null
        anchorMark = null
        // With the best RTT cleared, the next sample is always accepted.
        bestRoundTripMs = Long.MAX_VALUE
    }
}
