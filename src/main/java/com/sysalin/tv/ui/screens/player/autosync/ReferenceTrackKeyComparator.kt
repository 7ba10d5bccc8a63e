/*
 * Tie-breaker for reference tracks: when the previous comparator ties, tracks are ordered
 * ascending by key.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class ReferenceTrackKeyComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        // Both elements must be ReferenceTrack instances, or the cast throws ClassCastException.
        return compareValues(
            (a as ReferenceTrack).key,
            (b as ReferenceTrack).key
        )
    }
}
