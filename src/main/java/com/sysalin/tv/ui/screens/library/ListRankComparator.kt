/*
 * Orders library entries ascending by their rank in the currently selected list, falling back to
 * the Trakt rank.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryEntry

internal class ListRankComparator(
    private val state: LibraryUiState
) : Comparator<LibraryEntry> {
    override fun compare(a: LibraryEntry, b: LibraryEntry): Int {
        // An entry with neither rank counts as Int.MAX_VALUE, so it sorts last and ties with other
        // unranked entries.
        return compareValues(
            a.listRanks[state.selectedListKey] ?: a.traktRank ?: Int.MAX_VALUE,
            b.listRanks[state.selectedListKey] ?: b.traktRank ?: Int.MAX_VALUE
        )
    }
}
