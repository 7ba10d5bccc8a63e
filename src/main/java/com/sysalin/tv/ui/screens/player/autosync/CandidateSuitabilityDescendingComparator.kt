/*
 * Tie-breaker for ranked reference candidates: on a tie from the previous comparator, a higher
 * suitability comes first.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class CandidateSuitabilityDescendingComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val candidateA = a as AutomaticSubtitleSync.RankedReferenceCandidate
        val candidateB = b as AutomaticSubtitleSync.RankedReferenceCandidate
        // Passing candidateB's value first reverses the natural order, which makes the sort
        // descending. Equal suitability returns 0.
        return compareValues(
            candidateB.suitability,
            candidateA.suitability
        )
    }
}
