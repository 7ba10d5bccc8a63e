/*
 * Orders pairs by their Int second element in ascending order, ignoring the first element.
 */
package com.sysalin.tv.ui.screens.search

internal class RankedSuggestionComparator<T> : Comparator<Pair<*, Int>> {
    override fun compare(
        a: Pair<*, Int>,
        b: Pair<*, Int>
    ): Int {
        return compareValues(
            a.second,
            b.second
        )
    }
}
