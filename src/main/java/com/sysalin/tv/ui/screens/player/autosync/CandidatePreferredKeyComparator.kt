/*
 * Starts a candidate ordering with no earlier comparator, so that candidates whose track key
 * equals preferredReferenceKey come before all others.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class CandidatePreferredKeyComparator<T>(
    private val preferredReferenceKey: String?
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Each side becomes 1 on a key match and 0 otherwise. Two matches or two misses therefore
        // return 0, which leaves the order to any chained tie-breaker.
        val preferredA = if ((a as AutomaticSubtitleSync.RankedReferenceCandidate).track.key == preferredReferenceKey) 1 else 0
        val preferredB = if ((b as AutomaticSubtitleSync.RankedReferenceCandidate).track.key == preferredReferenceKey) 1 else 0
        // Preferred track sorts first.
        return compareValues(preferredB, preferredA)
    }
}
