/*
 * Wraps a comparator and breaks its ties by entry id, so entries with different ids always get an
 * order.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class ThenByIdFirst(
    private val thenBy: Comparator<LibraryEntry>
) : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) primary else compareValues(a.id, b.id)
    }
}
