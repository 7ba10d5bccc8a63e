/*
 * Tie-breaker for reference profiles: when the previous comparator ties, the profile with the
 * higher rankingScore comes first.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class ProfileRankingScoreDescendingComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val profileA = a as AutomaticSubtitleSync.ReferenceProfile
        val profileB = b as AutomaticSubtitleSync.ReferenceProfile
        // The arguments are swapped, which makes this order descending. Elements that are not a
        // ReferenceProfile throw ClassCastException.
        return compareValues(
            profileB.rankingScore,
            profileA.rankingScore
        )
    }
}
