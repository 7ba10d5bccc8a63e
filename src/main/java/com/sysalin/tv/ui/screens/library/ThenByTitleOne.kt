/*
 * Wraps a comparator and breaks its ties by title, using the supplied string comparator.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class ThenByTitleOne(
    private val thenBy: Comparator<LibraryEntry>,
    private val titleComparator: Comparator<String>
) : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) {
            primary
        } else {
            // A blank name falls back to the entry id, so untitled entries still get a sort key.
            titleComparator.compare(a.name.ifBlank { a.id }, b.name.ifBlank { b.id })
        }
    }
}
