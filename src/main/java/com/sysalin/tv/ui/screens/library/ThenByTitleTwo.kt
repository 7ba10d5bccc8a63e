/*
 * Uses the wrapped comparator first and falls back to comparing titles with the supplied string
 * comparator.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class ThenByTitleTwo(
    private val thenBy: Comparator<LibraryEntry>,
    private val titleComparator: Comparator<String>
) : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) {
            primary
        } else {
            // An entry with a blank name is compared by its id.
            titleComparator.compare(a.name.ifBlank { a.id }, b.name.ifBlank { b.id })
        }
    }
}
