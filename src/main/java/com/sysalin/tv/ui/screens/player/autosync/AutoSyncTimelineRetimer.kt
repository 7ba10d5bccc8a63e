package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Timeline math of the auto-sync: cue activity, the delay-only search between a reference and a
 * target timeline, and the linear fit (reference = target * scale + intercept) that refines it.
 */
object AutoSyncTimelineRetimer {
    /** Widest delay searched, either way. */
    private const val MAX_SHIFT_MS = 120_000L
    /** Width of one vote bin of the delay search. */
    private const val BIN_MS = 100L
    /** A target start within this distance of a shifted reference start counts as a match. */
    private const val MATCH_WINDOW_MS = 400L
    private const val MIN_MATCHED_PAIRS = 8
    private const val MIN_MATCHED_FRACTION = 0.3
    private const val MAX_CONFIDENT_RESIDUAL_MS = 250.0
    /** A second delay peak must be this far from the best one to count as a rival. */
    private const val RIVAL_MIN_DISTANCE_BINS = 5
    private const val SEGMENTS = 4

    /** Sorted cue starts and ends of one timeline; every cue counts once ("unit" activity). */
    class PreparedActivity internal constructor(val starts: LongArray, val ends: LongArray) {
        val size: Int get() = starts.size
    }

    /** What a delay-only search found for the selected subtitle, carried to the pair evaluations. */
    class DelayOnlySearchEvidence(val referenceKey: String, val alignment: AutoSyncDelayOnlyAlignment)

    fun prepareUnitActivity(cues: List<SubtitleSyncCue>): PreparedActivity {
        val sorted = cues.sortedWith(StartTimeComparator())
        return PreparedActivity(
            LongArray(sorted.size) { sorted[it].startTimeMs },
            LongArray(sorted.size) { sorted[it].endTimeMs },
        )
    }

    /**
     * Sorts cues by start, drops empty or negative ones and merges exact duplicates (the same line
     * split over several events), so both timelines are compared on the same footing.
     */
    fun normalizeExternalTimeline(cues: List<SubtitleSyncCue>): List<SubtitleSyncCue> {
        val result = ArrayList<SubtitleSyncCue>(cues.size)
        for (cue in cues.sortedWith(StartTimeComparator())) {
            if (cue.startTimeMs < 0L || cue.endTimeMs <= cue.startTimeMs) continue
            val last = result.lastOrNull()
            if (last != null && last.startTimeMs == cue.startTimeMs && last.endTimeMs == cue.endTimeMs) continue
            result += cue
        }
        return result
    }

    /**
     * Delay-only search: every target start votes for the delays that put it on a reference start
     * (binned by [BIN_MS]); the best bin (smoothed over its neighbours) wins and the median of the
     * votes near it gives the delay. The delay is what to add to target times to reach reference
     * times.
     */
    fun findDelayOnlyAlignment(
        reference: PreparedActivity,
        target: PreparedActivity,
        ensureActive: () -> Unit = {},
    ): AutoSyncDelayOnlyAlignment? {
        if (reference.size == 0 || target.size == 0) return null
        val binCount = (2 * MAX_SHIFT_MS / BIN_MS).toInt() + 1
        val center = binCount / 2
        val votes = IntArray(binCount)
        for ((index, t) in target.starts.withIndex()) {
            if (index % 256 == 0) ensureActive()
            var r = lowerBound(reference.starts, t - MAX_SHIFT_MS)
            while (r < reference.size && reference.starts[r] <= t + MAX_SHIFT_MS) {
                val bin = center + ((reference.starts[r] - t).toDouble() / BIN_MS).roundToInt()
                if (bin in 0 until binCount) votes[bin]++
                r++
            }
        }
        val smoothed = IntArray(binCount) { bin ->
            votes[bin] + (if (bin > 0) votes[bin - 1] else 0) + (if (bin < binCount - 1) votes[bin + 1] else 0)
        }
        val best = smoothed.indices.maxByOrNull { smoothed[it] } ?: return null
        if (smoothed[best] == 0) return null
        val rival = smoothed.indices
            .filter { abs(it - best) >= RIVAL_MIN_DISTANCE_BINS }
            .maxOfOrNull { smoothed[it] } ?: 0
        val roughOffset = (best - center) * BIN_MS
        val deltas = matchedPairs(reference, target, 1.0, roughOffset.toDouble(), BIN_MS * 2)
            .map { (t, r) -> (r - t).toDouble() }
        if (deltas.isEmpty()) return null
        val offset = median(deltas)
        val matchedFraction = deltas.size.toDouble() / minOf(reference.size, target.size)
        return AutoSyncDelayOnlyAlignment(
            offsetMs = offset,
            score = matchedFraction,
            margin = (smoothed[best] - rival).toDouble() / smoothed[best],
            segmentsPassed = segmentsPassed(reference, target, offset),
        )
    }

    /**
     * Refines a delay into a linear fit over the matched cue starts and builds the retimed cues of
     * [target]. Null when too few cues match.
     */
    internal fun fitTimeline(
        reference: PreparedActivity,
        target: List<SubtitleSyncCue>,
        targetActivity: PreparedActivity,
        alignment: AutoSyncDelayOnlyAlignment,
        alignmentSource: String,
        ensureActive: () -> Unit = {},
    ): AutoSyncTimelineRetimeResult? {
        var scale = 1.0
        var intercept = alignment.offsetMs
        var pairs = matchedPairs(reference, targetActivity, scale, intercept, MATCH_WINDOW_MS)
        // Two rounds: the first fit can bring in cues the pure delay left just outside the window.
        repeat(2) {
            ensureActive()
            if (pairs.size < MIN_MATCHED_PAIRS) return null
            val fit = leastSquares(pairs) ?: return null
            // A fit that leaves matches behind is not better than the delay it started from.
            val refitted = matchedPairs(reference, targetActivity, fit.first, fit.second, MATCH_WINDOW_MS)
            if (refitted.size < pairs.size) return@repeat
            scale = fit.first
            intercept = fit.second
            pairs = refitted
        }
        if (pairs.size < MIN_MATCHED_PAIRS) return null
        val residual = median(pairs.map { (t, r) -> abs(r - (t * scale + intercept)) })
        val matchedFraction = pairs.size.toDouble() / minOf(reference.size, targetActivity.size)
        val confident = matchedFraction >= MIN_MATCHED_FRACTION && residual <= MAX_CONFIDENT_RESIDUAL_MS
        val cues = target.map { cue ->
            AutoSyncRetimedCue(
                originalStartTimeMs = cue.startTimeMs,
                originalEndTimeMs = cue.endTimeMs,
                startTimeMs = (cue.startTimeMs * scale + intercept).roundToLong().coerceAtLeast(0L),
                endTimeMs = (cue.endTimeMs * scale + intercept).roundToLong().coerceAtLeast(0L),
            )
        }
        return AutoSyncTimelineRetimeResult(
            cues = cues,
            alignmentScale = scale,
            alignmentInterceptMs = intercept,
            alignmentSource = alignmentSource,
            confident = confident,
            medianGroupResidualMs = residual,
        )
    }

    /** Target starts paired with the nearest reference start to their mapped time, within [window]. */
    private fun matchedPairs(
        reference: PreparedActivity,
        target: PreparedActivity,
        scale: Double,
        intercept: Double,
        window: Long,
    ): List<Pair<Long, Long>> {
        val pairs = ArrayList<Pair<Long, Long>>()
        for (t in target.starts) {
            val mapped = (t * scale + intercept).roundToLong()
            val index = lowerBound(reference.starts, mapped)
            val nearest = listOfNotNull(
                reference.starts.getOrNull(index),
                reference.starts.getOrNull(index - 1),
            ).minByOrNull { abs(it - mapped) } ?: continue
            if (abs(nearest - mapped) <= window) pairs += t to nearest
        }
        return pairs
    }

    private fun segmentsPassed(reference: PreparedActivity, target: PreparedActivity, offset: Double): Int {
        val segmentSize = (target.size + SEGMENTS - 1) / SEGMENTS
        if (segmentSize == 0) return 0
        return (0 until SEGMENTS).count { segment ->
            val from = segment * segmentSize
            val to = minOf(target.size, from + segmentSize)
            if (from >= to) return@count false
            val part = PreparedActivity(target.starts.copyOfRange(from, to), target.ends.copyOfRange(from, to))
            matchedPairs(reference, part, 1.0, offset, MATCH_WINDOW_MS).size * 2 >= part.size
        }
    }

    private fun leastSquares(pairs: List<Pair<Long, Long>>): Pair<Double, Double>? {
        val n = pairs.size.toDouble()
        val meanT = pairs.sumOf { it.first.toDouble() } / n
        val meanR = pairs.sumOf { it.second.toDouble() } / n
        var covariance = 0.0
        var variance = 0.0
        for ((t, r) in pairs) {
            covariance += (t - meanT) * (r - meanR)
            variance += (t - meanT) * (t - meanT)
        }
        if (variance == 0.0) return null
        val scale = covariance / variance
        return scale to (meanR - scale * meanT)
    }

    private fun lowerBound(values: LongArray, key: Long): Int {
        var low = 0
        var high = values.size
        while (low < high) {
            val mid = (low + high) ushr 1
            if (values[mid] < key) low = mid + 1 else high = mid
        }
        return low
    }

    private fun median(values: List<Double>): Double {
        val sorted = values.sorted()
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2.0
    }
}
