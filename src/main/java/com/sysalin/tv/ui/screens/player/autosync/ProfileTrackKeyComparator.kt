/*
 * Final tie-breaker for reference profiles: when the previous comparator ties, profiles are
 * ordered ascending by track key.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class ProfileTrackKeyComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        val profileA = a as AutomaticSubtitleSync.ReferenceProfile
        val profileB = b as AutomaticSubtitleSync.ReferenceProfile
        // This gives a repeatable order when every earlier criterion is equal.
        return compareValues(
            profileA.track.key,
            profileB.track.key
        )
    }
}
