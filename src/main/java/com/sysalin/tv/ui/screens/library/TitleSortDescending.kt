/*
 * Orders entries descending by titleSortKey, falling back to the id for blank names.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class TitleSortDescending : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        // The b key comes first here, which reverses the ascending order.
        return compareValues(titleSortKey(b.name.ifBlank { b.id }), titleSortKey(a.name.ifBlank { a.id }))
    }
}
