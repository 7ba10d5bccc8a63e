package com.sysalin.tv.ui.screens.player.autosync

/**
 * Starts a reference-track ordering that puts tracks that are not SDH before SDH tracks.
 */
internal class ReferenceTrackSdhComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // false sorts before true.
        return compareValues(
            AutomaticSubtitleSync.isSdhReferenceTrack(a as ReferenceTrack),
            AutomaticSubtitleSync.isSdhReferenceTrack(b as ReferenceTrack)
        )
    }
}
