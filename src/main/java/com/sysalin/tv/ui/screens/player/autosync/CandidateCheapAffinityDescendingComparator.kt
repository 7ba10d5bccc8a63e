/*
 * Tie-breaker for ranked reference candidates: it keeps the previous comparator's verdict and only
 * on a tie puts the candidate with the higher cheapAffinity first.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class CandidateCheapAffinityDescendingComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val candidateA = a as AutomaticSubtitleSync.RankedReferenceCandidate
        val candidateB = b as AutomaticSubtitleSync.RankedReferenceCandidate
        // The arguments are swapped (b before a), which makes this order descending. Any element
        // that is not a RankedReferenceCandidate throws ClassCastException.
        return compareValues(
            candidateB.cheapAffinity,
            candidateA.cheapAffinity
        )
    }
}
