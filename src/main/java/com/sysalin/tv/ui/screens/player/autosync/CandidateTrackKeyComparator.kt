/*
 * Last-resort tie-breaker for ranked reference candidates: when the previous comparator ties,
 * candidates are ordered ascending by their track key.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class CandidateTrackKeyComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val candidateA = a as AutomaticSubtitleSync.RankedReferenceCandidate
        val candidateB = b as AutomaticSubtitleSync.RankedReferenceCandidate
        // Comparing the keys gives a repeatable order whenever all earlier criteria match. A 0
        // result comes back only for equal keys.
        return compareValues(
            candidateA.track.key,
            candidateB.track.key
        )
    }
}
