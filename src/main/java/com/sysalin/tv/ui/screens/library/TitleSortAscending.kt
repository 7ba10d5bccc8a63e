/*
 * Orders entries ascending by titleSortKey of the name, using the id when the name is blank.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class TitleSortAscending : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        return compareValues(titleSortKey(a.name.ifBlank { a.id }), titleSortKey(b.name.ifBlank { b.id }))
    }
}
