/*
 * Delegates to the wrapped comparator and compares entry ids only when that comparator returns
 * zero.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class ThenByIdSecond(
    private val thenBy: Comparator<LibraryEntry>
) : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) primary else compareValues(a.id, b.id)
    }
}
