/*
 * Decides how far subtitles are raised to stay clear of player overlays, and when a drop in that
 * lift may take effect. It also measures how wide a subtitle block will render. The result of
 * subtitleClearsTitle selects the controls clearance in effectiveSubtitleControlsClearancePx. That
 * clearance feeds computeSubtitleLiftPx, and nextSubtitleLift then settles the applied value.
 */
package com.sysalin.tv.ui.screens.player

import android.graphics.Typeface

internal fun computeSubtitleLiftPx(
    previewConfiguredPosition: Boolean,
    controlsVisible: Boolean,
    controlsClearancePx: Float,
    fallbackControlsLiftPx: Float,
    skipVisible: Boolean,
    skipClearancePx: Float,
    postPlayVisible: Boolean,
    postPlayClearancePx: Float,
    seekVisible: Boolean,
    seekClearancePx: Float
): Float {
    // A preview-configured position always gets zero lift, whatever overlays are shown.
    if (previewConfiguredPosition) return 0f

    val controlsLift = if (!controlsVisible) {
        0f
    } else {
        // A clearance of zero or less counts as unmeasured, so the fallback is used instead.
        controlsClearancePx.takeIf { it > 0f } ?: fallbackControlsLiftPx
    }

    val skipLift = if (skipVisible) skipClearancePx else 0f
    val postPlayLift = if (postPlayVisible) postPlayClearancePx else 0f
    val seekLift = if (seekVisible) seekClearancePx else 0f

    // Overlays share the bottom band, so the tallest one wins rather than a sum: controls 120 and
    // skip 80 give 120.
    return maxOf(controlsLift, skipLift, postPlayLift, seekLift)
}

internal const val SUBTITLE_LIFT_DROP_TIMEOUT_MS = 3_000L

internal fun shouldApplySubtitleLiftImmediately(
    isPlaying: Boolean,
    previewConfiguredPosition: Boolean,
    controlsVisible: Boolean
): Boolean {
    // When this is false, nextSubtitleLift may hold back a drop in lift.
    return !isPlaying || previewConfiguredPosition || !controlsVisible
}

/**
 * Holds subtitle reservation steady when controls reappear by deferring a
 * lower-bar-driven lift drop by one cue. Upward jumps remain immediate.
 */
internal fun nextSubtitleLift(
    targetLiftPx: Float,
    appliedLiftPx: Float,
    cueVersion: Long,
    cueVisible: Boolean,
    applyImmediately: Boolean,
    pendingDropCueVersion: Long?,
    dropTimedOut: Boolean
): SubtitleLiftDecision {
    // Any rise, hidden cue, forced apply or timed-out drop takes the target at once and clears the
    // pending cue.
    if (targetLiftPx >= appliedLiftPx || !cueVisible || applyImmediately || dropTimedOut) {
        return SubtitleLiftDecision(targetLiftPx, null)
    }

    if (pendingDropCueVersion == null) {
        // The first drop request keeps the current lift and records the cue on screen.
        return SubtitleLiftDecision(appliedLiftPx, cueVersion)
    }

    // The drop lands only once a different cue is shown.
    return if (cueVersion != pendingDropCueVersion) {
        SubtitleLiftDecision(targetLiftPx, null)
    } else {
        SubtitleLiftDecision(appliedLiftPx, pendingDropCueVersion)
    }
}

internal fun SubtitleTextMetrics.forStyledRenderer(
    typeface: Typeface
): SubtitleTextMetrics {
    val styledPadding = styledSubtitlePaddingXPx(textSizePx)
    // Widens the wrap by the padding saved on both sides: wrap 500 with padding 10 to 6 gives 508,
    // floored at 0.
    val adjustedWrapWidth = (wrapWidthPx + ((innerPaddingPx - styledPadding) * 2f))
        .coerceAtLeast(0f)
    return copy(
        innerPaddingPx = styledPadding,
        wrapWidthPx = adjustedWrapWidth,
        typeface = typeface
    )
}

internal fun subtitleBlockWidthPx(
    text: String,
    metrics: SubtitleTextMetrics,
    measureLine: (String) -> Float
): Float {
    // Blank lines are skipped, and the widest line is capped at the wrap width; with no text the
    // width is 0.
    val widestLinePx = text
        .lineSequence()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .maxOfOrNull(measureLine)
        ?.let { minOf(it, metrics.wrapWidthPx) }
        ?: return 0f
    return (widestLinePx + (2f * metrics.innerPaddingPx)) * metrics.scaleX
}

internal fun subtitleClearsTitle(
    blockWidthPx: Float?,
    centerXPx: Float,
    titleRightPx: Float,
    marginPx: Float
): Boolean {
    val width = blockWidthPx ?: return false
    // A title edge of zero or less means no title to avoid.
    if (titleRightPx <= 0f) return true
    val subtitleLeftPx = centerXPx - (width / 2f)
    // A block 400 wide centred at 960 starts at 760, so with margin 20 it clears a title ending at
    // or before 740.
    return subtitleLeftPx - marginPx >= titleRightPx
}

internal fun effectiveSubtitleControlsClearancePx(
    fullClearancePx: Float,
    progressBarClearancePx: Float,
    clearsTitle: Boolean
): Float =
    if (clearsTitle && progressBarClearancePx > 0f) {
        // The smaller progress-bar clearance applies only once the subtitle clears the title.
        minOf(fullClearancePx, progressBarClearancePx)
    } else {
        fullClearancePx
    }
