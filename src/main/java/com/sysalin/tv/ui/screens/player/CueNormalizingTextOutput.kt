/*
 * Intercepts subtitle cues on their way to the renderer, fixes each cue, merges overlapping cues
 * and forwards the result to the delegate. Both onCues overloads share one pipeline: they drop
 * everything while a sidecar addon subtitle is active, pass empty input straight through, and run
 * processCue on every cue. A list is copied only when a cue actually changes. The providers are
 * lambdas, so each cue reads the current settings and video bounds at the moment it arrives.
 */
package com.sysalin.tv.ui.screens.player

import android.graphics.RectF
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.text.TextOutput

/**
 * Wraps a [TextOutput], sanitizing, fixing and repositioning cues before forwarding them.
 */
internal class CueNormalizingTextOutput(
    private val delegate: TextOutput,
    private val shouldNormalizeCuePositionProvider: () -> Boolean,
    private val isBuiltInSubtitleProvider: () -> Boolean,
    private val isSidecarAddonSubtitleActiveProvider: () -> Boolean,
    private val videoBoundsFractionProvider: () -> RectF?
) : TextOutput {

    @UnstableApi
    override fun onCues(cueGroup: CueGroup) {
        // While a sidecar addon subtitle is active, nothing is forwarded, not even an empty group,
        // so the delegate keeps whatever it last received.
        if (isSidecarAddonSubtitleActiveProvider()) return

        val cues = cueGroup.cues
        if (cues.isEmpty()) {
            delegate.onCues(cueGroup)
            return
        }

        val size = cues.size
        var mutated: ArrayList<Cue>? = null
        for (i in 0 until size) {
            val input = cues[i]
            val output = processCue(input)
            // Identity comparison relies on processCue returning the same instance when nothing
            // changed. Example: for [a, b, c] where only b changes, mutated becomes [a], then b',
            // then c.
            if (output !== input) {
                if (mutated == null) {
                    // Copy-on-write: first change materializes the prefix.
                    mutated = ArrayList(size)
                    for (j in 0 until i) mutated.add(cues[j])
                }
                mutated.add(output)
            } else if (mutated != null) {
                mutated.add(input)
            }
        }
        val toMerge = mutated ?: cues
        val finalCues = PlayerSubtitleUtils.mergeOverlappingCues(toMerge)
        // The rebuilt group keeps the original presentation time so timing is unaffected.
        delegate.onCues(CueGroup(finalCues, cueGroup.presentationTimeUs))
    }

    @Suppress("DEPRECATION")
    @Deprecated("Uses the deprecated Media3 callback for text outputs.")
    @UnstableApi
    override fun onCues(cues: List<Cue>) {
        if (isSidecarAddonSubtitleActiveProvider()) return

        if (cues.isEmpty()) {
            delegate.onCues(cues)
            return
        }

        val size = cues.size
        var mutated: ArrayList<Cue>? = null
        for (i in 0 until size) {
            val input = cues[i]
            val output = processCue(input)
            if (output !== input) {
                if (mutated == null) {
                    mutated = ArrayList(size)
                    for (j in 0 until i) mutated.add(cues[j])
                }
                mutated.add(output)
            } else if (mutated != null) {
                mutated.add(input)
            }
        }
        val toMerge = mutated ?: cues
        val finalCues = PlayerSubtitleUtils.mergeOverlappingCues(toMerge)
        @Suppress("DEPRECATION")
        delegate.onCues(finalCues)
    }

    /** Fast path: no fix applies → returns the same instance (no allocation). */
    private fun processCue(cue: Cue): Cue {
        // Text fixes run before positioning: mojibake first, then RTL handling, then the optional
        // bottom normalisation. Bitmap remapping comes last and works on the already-positioned
        // cue.
        var next: Cue = SubtitleMojibakeSanitizer.sanitizeCue(cue)
        next = PlayerSubtitleRtlFix.fixCueText(next, isBuiltInSubtitleProvider())
        if (shouldNormalizeCuePositionProvider()) {
            next = PlayerSubtitleUtils.normalizeBottomCuePosition(next)
        }
        if (next.bitmap != null) {
            val bounds = videoBoundsFractionProvider()
            // Remapping is skipped for missing or zero-area bounds and for exactly full-frame
            // bounds (0, 0, 1, 1), where the mapping would leave the cue unchanged.
            if (bounds != null && bounds.width() > 0f && bounds.height() > 0f &&
                !(bounds.left == 0f && bounds.top == 0f && bounds.width() == 1f && bounds.height() == 1f)
            ) {
                next = remapBitmapCueToVideoBounds(next, bounds)
            }
        }
        return next
    }

    /**
     * Converts fractions of the whole frame into fractions of the video rectangle. Example: with
     * left 0.1 and width 0.8, position 0.25 becomes 0.1 + 0.25 × 0.8 = 0.3, and size 0.5 becomes
     * 0.4. Unset dimensions stay unset, and a line is only moved when it is a fraction, not a line
     * number.
     */
    private fun remapBitmapCueToVideoBounds(cue: Cue, bounds: RectF): Cue {
        val builder = cue.buildUpon()
        if (cue.position != Cue.DIMEN_UNSET) {
            builder.setPosition(bounds.left + cue.position * bounds.width())
        }
        if (cue.size != Cue.DIMEN_UNSET) {
            builder.setSize(cue.size * bounds.width())
        }
        if (cue.lineType == Cue.LINE_TYPE_FRACTION && cue.line != Cue.DIMEN_UNSET) {
            builder.setLine(bounds.top + cue.line * bounds.height(), Cue.LINE_TYPE_FRACTION)
        }
        if (cue.bitmapHeight != Cue.DIMEN_UNSET) {
            builder.setBitmapHeight(cue.bitmapHeight * bounds.height())
        }
        return builder.build()
    }
}
