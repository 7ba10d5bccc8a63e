package com.sysalin.tv.ui.screens.player.autosync

/**
 * Starts a profile ordering with no earlier comparator: profiles with the greater fullDialogue
 * value come first.
 */
internal class ProfileFullDialogueComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Taking b before a makes this order descending.
        return compareValues(
            (b as AutomaticSubtitleSync.ReferenceProfile).fullDialogue,
            (a as AutomaticSubtitleSync.ReferenceProfile).fullDialogue
        )
    }
}
