package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import kotlin.math.abs

/** A subtitle the search may try besides the selected one. */
data class AutoSyncSubtitleCandidate(
    val url: String,
    val language: String,
)

/** One embedded subtitle track of the stream, as timing reference; [sampled] when only part of it is known. */
data class ReferenceTrack(
    val key: String,
    val cues: List<SubtitleSyncCue>,
    val sampled: Boolean,
)

/** The embedded subtitle tracks of a source, read from its index or observed while playing. */
class IndexedEmbeddedTimeline(val tracks: List<ReferenceTrack>)

/** A subtitle download: status and (size-capped) body. */
class AutoSyncRawHttpResponse(val code: Int, val body: String?)

object AutoSyncDelayPreflight {
    /** The delay found for the selected subtitle against one reference before the full search. */
    data class Match(val referenceKey: String, val alignment: AutoSyncDelayOnlyAlignment)
}

/**
 * Embedded tracks of one source should share one timeline. A reference whose delay against most of
 * the others is not zero is an outlier (e.g. a track muxed with an offset) and is not used.
 */
object AutoSyncReferenceConsistency {
    private const val AGREEMENT_MS = 500.0
    private const val MIN_SCORE = 0.3

    class Reference(val key: String, val activity: AutoSyncTimelineRetimer.PreparedActivity, val cueCount: Int)

    fun findOutliers(references: List<Reference>, ensureActive: () -> Unit): Set<String> {
        // With fewer than three there is no majority to disagree with.
        if (references.size < 3) return emptySet()
        val outliers = HashSet<String>()
        for (reference in references) {
            var agreeing = 0
            var disagreeing = 0
            for (other in references) {
                if (other === reference) continue
                ensureActive()
                val alignment = AutoSyncTimelineRetimer.findDelayOnlyAlignment(other.activity, reference.activity, ensureActive)
                    ?.takeIf { it.score >= MIN_SCORE } ?: continue
                if (abs(alignment.offsetMs) <= AGREEMENT_MS) agreeing++ else disagreeing++
            }
            if (disagreeing > agreeing) outliers += reference.key
        }
        return outliers
    }
}

/**
 * Whether to search the other candidates after the selected subtitle found no fit: only in the
 * scope that asks for it, and not when the source has no usable reference to search against.
 */
fun searchAfterSelectedFailed(scope: AutoSyncCandidateScope, outcome: AutoSyncAnalysisOutcome?): Boolean =
    scope == AutoSyncCandidateScope.SELECTED_THEN_SEARCH &&
        outcome != AutoSyncAnalysisOutcome.NO_SUBTITLE_TRACKS &&
        outcome != AutoSyncAnalysisOutcome.NO_USABLE_REFERENCE
