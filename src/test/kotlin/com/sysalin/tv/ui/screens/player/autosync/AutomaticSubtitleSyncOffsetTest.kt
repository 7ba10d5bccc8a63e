/*
 * Checks that evaluatePair recovers a pure time shift: the target track is the reference moved
 * 2,350 ms earlier, so the selected candidate must be confident, report that intercept and a scale
 * of 1, and give cues that land back on the reference.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AutomaticSubtitleSyncOffsetTest {
    @Test
    fun candidateShiftedByNmsAgainstReferenceGivesN() = runBlocking {
        // Irregular gaps, so only one delay lines the two timelines up.
        val referenceCues = (0 until 80).map { i ->
            val start = i * 3_000L + (i * i * 37L) % 1_500L
            // For i = 2 the start is 6,000 + 148 + 10,000 = 16,148 ms, and every cue lasts 1.5 s.
            SubtitleSyncCue(start + 10_000L, start + 11_500L, "line $i")
        }
        val shiftMs = 2_350L
        // Moving each cue earlier means the delay to add back is +2,350 ms.
        val target = referenceCues.map { it.copy(startTimeMs = it.startTimeMs - shiftMs, endTimeMs = it.endTimeMs - shiftMs) }
        val reference = ReferenceTrack(key = "mkv:3", cues = referenceCues, sampled = false)

        val evaluation = evaluatePair(
            preparedTargetActivity = null,
            target = target,
            rankedReference = AutomaticSubtitleSync.RankedReferenceCandidate(reference, cheapAffinity = 1.0, suitability = 1.0),
            preflightHint = null,
            referenceActivityCache = HashMap(),
            preflightEvidence = null,
            allowPrecomputedDelayFastPath = false,
        )

        val match = evaluation.selectedCandidate
        assertNotNull(match)
        val timeline = match!!.timelineResult
        assertTrue(timeline.confident)
        assertEquals(shiftMs.toDouble(), timeline.alignmentInterceptMs, 1.0)
        assertEquals(1.0, timeline.alignmentScale, 1e-6)
        // Cue 0 is at 10,000 ms in the reference, so the retimed target must start there too.
        assertEquals(referenceCues.first().startTimeMs, timeline.cues.first().startTimeMs)
    }
}
