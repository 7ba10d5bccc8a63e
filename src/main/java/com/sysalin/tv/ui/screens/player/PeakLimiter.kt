/*
 * Computes a per-sample gain that keeps gain times peak at or below ceiling. A peak over the
 * ceiling drops the gain at once, holds it for holdMs, then raises it step by step back toward 1
 * over releaseMs. Call configure when the rate differs from 48 kHz, and reset to clear the
 * envelope.
 */
package com.sysalin.tv.ui.screens.player

import kotlin.math.pow
import kotlin.ranges.coerceAtMost

class PeakLimiter(
    private val ceiling: Float = 0.891f,
    private val holdMs: Float = 10f,
    private val releaseMs: Float = 100f
) {
    private var gain = 1f
    private var holdCounter = 0
    private var release = 1f
    private var sampleRate = DEFAULT_SAMPLE_RATE
    private var holdFrames = (holdMs * DEFAULT_SAMPLE_RATE / 1000f).toInt()

    fun configure(sampleRate: Int) {
        // Rates of zero or below fall back to 48 kHz.
        this.sampleRate = if (sampleRate > 0) sampleRate.toFloat() else DEFAULT_SAMPLE_RATE
        holdFrames = (holdMs * this.sampleRate / 1000f).toInt()
    }

    fun reset() {
        gain = 1f
        release = 1f
        holdCounter = 0
    }

    fun gainFor(peak: Float): Float {
        val projected = gain * peak
        if (projected > ceiling) {
            // Example: with ceiling 0.891 and peak 1.782, the gain becomes 0.5, so the output
            // lands exactly on the ceiling.
            gain = ceiling / peak
            holdCounter = holdFrames
            // Per-sample factor that brings the gain back to 1 over releaseMs
            release = (1f / gain).pow(1f / (releaseMs * sampleRate / 1000f))
        }
        // The gain is returned before the decay step, so the release begins on the next call.
        val out = gain
        if (holdCounter > 0) holdCounter--
        else if (gain < 1f) gain = (gain * release).coerceAtMost(1f)
        return out
    }

    private companion object {
        const val DEFAULT_SAMPLE_RATE = 48000f
    }
}
