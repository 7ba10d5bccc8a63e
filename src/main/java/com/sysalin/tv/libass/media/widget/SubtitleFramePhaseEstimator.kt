/*
 * Records the gaps between consecutive presentation timestamps and release times as paired samples
 * in an eight-slot ring, which is reset whenever a gap is out of range. The synchronized adjust
 * call builds a PhaseAdjustedFrame from its inputs, with zero as the last two values.
 */
package com.sysalin.tv.libass.media.widget

/**
 * Collects recent frame cadence samples; [adjust] currently passes the timestamps through
 * unchanged while keeping callers serialized.
 */
internal class SubtitleFramePhaseEstimator {
    private val ptsDeltasUs = LongArray(DELTA_SAMPLES)
    private val releaseDeltasNs = LongArray(DELTA_SAMPLES)
    private var deltaIndex = 0
    private var deltaCount = 0
    private var lastPtsUs = UNSET
    // Release times use a separate unset marker (one above Long.MIN_VALUE).
    private var lastReleaseNs = Long.MIN_VALUE + 1

    @Synchronized
    fun adjust(ptsUs: Long, releaseNs: Long): PhaseAdjustedFrame {
        return PhaseAdjustedFrame(ptsUs, ptsUs, releaseNs, 0L, 0L)
    }

    private fun observe(ptsUs: Long, releaseNs: Long) {
        val previousPtsUs = lastPtsUs
        val previousReleaseNs = lastReleaseNs
        lastPtsUs = ptsUs
        lastReleaseNs = releaseNs

        // The first frame only sets the baseline, because no delta exists until both previous
        // values are known.
        if (previousPtsUs == UNSET || previousReleaseNs == Long.MIN_VALUE + 1) return

        val ptsDelta = ptsUs - previousPtsUs
        val releaseDelta = releaseNs - previousReleaseNs
        // A non-increasing gap, or one above 250 ms in either clock, discards every stored sample.
        // For example, a 300_000 us pts gap restarts the window.
        if (
            ptsDelta <= 0L ||
            ptsDelta > MAX_DELTA_US ||
            releaseDelta <= 0L ||
            releaseDelta > MAX_DELTA_NS
        ) {
            deltaCount = 0
            deltaIndex = 0
            return
        }

        // Both arrays share deltaIndex, so each pts delta stays paired with the release delta from
        // the same frame.
        ptsDeltasUs[deltaIndex] = ptsDelta
        releaseDeltasNs[deltaIndex] = releaseDelta
        // The index wraps from 7 to 0 and overwrites the oldest pair, while the count stays capped
        // at 8.
        deltaIndex = (deltaIndex + 1) % DELTA_SAMPLES
        if (deltaCount < DELTA_SAMPLES) deltaCount++
    }

    /**
     * The copy is sorted so the ring order stays intact. For count 4, index 2 picks the upper
     * middle value. Count must be at least 1.
     */
    private fun median(values: LongArray, count: Int): Long =
        values.copyOfRange(0, count).also { it.sort() }[count / 2]

    // Clamps to Long.MAX_VALUE when a positive delta would overflow.
    private fun saturatedAdd(value: Long, delta: Long): Long {
        if (delta > 0L && value > Long.MAX_VALUE - delta) {
            return Long.MAX_VALUE
        }
        return value + delta
    }

    private companion object {
        const val DELTA_SAMPLES = 8
        const val MAX_DELTA_NS = 250_000_000L
        const val MAX_DELTA_US = 250_000L
        const val MIN_DELTA_SAMPLES = 4
        const val UNSET = Long.MIN_VALUE
    }
}
