/*
 * Evaluates one ranked reference track against the target cues through a timeline retime, and
 * returns either a match wrapping the result or an evaluation with no candidate when no result is
 * built.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun evaluatePair(
    preparedTargetActivity: AutoSyncTimelineRetimer.PreparedActivity?,
    target: List<SubtitleSyncCue>,
    rankedReference: AutomaticSubtitleSync.RankedReferenceCandidate,
    preflightHint: AutoSyncDelayPreflight.Match?,
    referenceActivityCache: MutableMap<String, AutoSyncTimelineRetimer.PreparedActivity?>,
    preflightEvidence: AutoSyncTimelineRetimer.DelayOnlySearchEvidence?,
    allowPrecomputedDelayFastPath: Boolean
): AutomaticSubtitleSync.PairEvaluation {
    // Captured here so the search callback can check whether the calling coroutine has been
    // cancelled.
    val context = coroutineContext
    // Uses the caller's prepared target activity when one is given, and otherwise prepares it from
    // the target cues.
    val targetActivity = preparedTargetActivity ?: AutoSyncTimelineRetimer.prepareUnitActivity(target)
    val reference = rankedReference.track
    // Sampled references get no prepared activity; the others come from the shared cache.
    val referenceActivity = if (reference.sampled) {
        null
    } else {
        AutomaticSubtitleSync.preparedReferenceActivity(reference, referenceActivityCache)
    }
    // The preflight alignment is used only when the hint was made for this reference's key.
    val preflightAlignment = preflightHint
        ?.takeIf { it.referenceKey == reference.key }
        ?.alignment
    // A null result gives an evaluation with no selected candidate.
    val timelineResult = AutomaticSubtitleSync.buildTimelineRetimeResult(
        reference = reference,
        target = target,
        referenceActivity = referenceActivity,
        targetActivity = targetActivity,
        preflightAlignment = preflightAlignment,
        preflightEvidence = preflightEvidence,
        allowPrecomputedDelayFastPath = allowPrecomputedDelayFastPath,
        ensureSearchActive = { context.ensureActive() }
    ) ?: return AutomaticSubtitleSync.PairEvaluation(selectedCandidate = null)
    return AutomaticSubtitleSync.PairEvaluation(
        selectedCandidate = AutomaticSubtitleSync.TimelineRetimeMatch(
            reference = reference,
            timelineResult = timelineResult
        )
    )
}
