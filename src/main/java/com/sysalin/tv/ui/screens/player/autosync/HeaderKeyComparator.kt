/*
 * Orders map entries by their key, ignoring case, for example to sort header entries.
 */
package com.sysalin.tv.ui.screens.player.autosync

import java.util.Locale

private class HeaderKeyComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Header names are compared case-insensitively.
        return compareValues(
            (a as Map.Entry<String, *>).key.lowercase(Locale.ROOT),
            (b as Map.Entry<String, *>).key.lowercase(Locale.ROOT)
        )
    }
}
