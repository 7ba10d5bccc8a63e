/*
 * Uses the wrapped comparator's result when it is nonzero and otherwise orders the tied entries by
 * id.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class ThenByIdThird(
    private val thenBy: Comparator<LibraryEntry>
) : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) primary else compareValues(a.id, b.id)
    }
}
