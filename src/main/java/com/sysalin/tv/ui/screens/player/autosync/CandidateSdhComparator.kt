/*
 * Tie-breaker for ranked reference candidates: when the previous comparator reports a tie,
 * candidates whose track is not SDH come before SDH ones.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class CandidateSdhComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val candidateA = a as AutomaticSubtitleSync.RankedReferenceCandidate
        val candidateB = b as AutomaticSubtitleSync.RankedReferenceCandidate
        // Booleans compare false before true, so a non-SDH track (false) sorts ahead of an SDH
        // track (true). When both tracks match on SDH, the result is 0.
        return compareValues(
            AutomaticSubtitleSync.isSdhReferenceTrack(candidateA.track),
            AutomaticSubtitleSync.isSdhReferenceTrack(candidateB.track)
        )
    }
}
