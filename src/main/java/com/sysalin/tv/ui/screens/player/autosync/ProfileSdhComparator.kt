/*
 * Tie-breaker for reference profiles: when the previous comparator ties, profiles whose track is
 * not SDH come ahead of SDH ones.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class ProfileSdhComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val profileA = a as AutomaticSubtitleSync.ReferenceProfile
        val profileB = b as AutomaticSubtitleSync.ReferenceProfile
        // false sorts before true, so a non-SDH track wins. Two tracks with the same SDH state
        // return 0.
        return compareValues(
            AutomaticSubtitleSync.isSdhReferenceTrack(profileA.track),
            AutomaticSubtitleSync.isSdhReferenceTrack(profileB.track)
        )
    }
}
