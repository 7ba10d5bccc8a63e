package com.sysalin.tv.ui.screens.player.autosync

// Largest difference, in ms, between two transforms at the first or last cue that still counts
// as agreement.
private const val TRANSFORM_DISAGREEMENT_MS = 300.0

/**
 * Maximum absolute correction of the transform at the first or last cue; the intercept alone when
 * there are no cues.
 */
fun AutoSyncTimelineRetimeResult.maxAlignmentShiftMs(): Double {
    val first = cues.firstOrNull()
    val last = cues.lastOrNull()
    if (first != null && last != null) {
        // The shift at time t is t * (scale - 1) + intercept. For example, scale 1.001, intercept
        // 200 and a cue at 600000 give 800 ms.
        return maxOf(
            kotlin.math.abs(first.originalStartTimeMs * (alignmentScale - 1.0) + alignmentInterceptMs),
            kotlin.math.abs(last.originalStartTimeMs * (alignmentScale - 1.0) + alignmentInterceptMs),
        )
    }
    return kotlin.math.abs(alignmentInterceptMs)
}

/**
 * Compares two confident transforms at [candidate]'s first and last cue. If they disagree by more
 * than [TRANSFORM_DISAGREEMENT_MS] at either point, the one with the lower median group residual
 * is preferred.
 *
 * @return true to prefer [candidate], false to prefer [current], null for no preference.
 */
fun preferTighterFitOnDisagreement(
    candidate: AutoSyncTimelineRetimeResult,
    current: AutoSyncTimelineRetimeResult,
): Boolean? {
    // Both must be confident. Only candidate's cues are checked, so a candidate with no cues
    // yields no preference.
    if (!candidate.confident || !current.confident) return null
    val first = candidate.cues.firstOrNull() ?: return null
    val last = candidate.cues.lastOrNull() ?: return null
    // For example, scales 1.0 vs 1.001, intercepts 0 vs 100, at 200000 ms: |-200 - 100| = 300,
    // which is still agreement.
    val gapAt = { time: Long ->
        kotlin.math.abs(
            (candidate.alignmentScale - current.alignmentScale) * time +
                candidate.alignmentInterceptMs - current.alignmentInterceptMs
        )
    }
    val atFirst = gapAt(first.originalStartTimeMs)
    val atLast = gapAt(last.originalStartTimeMs)
    if (maxOf(atFirst, atLast) <= TRANSFORM_DISAGREEMENT_MS) return null
    // Equal residuals give no basis to choose.
    if (candidate.medianGroupResidualMs == current.medianGroupResidualMs) return null
    return candidate.medianGroupResidualMs < current.medianGroupResidualMs
}
