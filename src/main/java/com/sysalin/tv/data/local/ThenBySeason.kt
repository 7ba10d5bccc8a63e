/*
 * Breaks ties left by the wrapped comparator by season ascending, with a null season read as 0.
 * For example, season null against season 2 gives a negative result.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ThenBySeason(private val previous: Comparator<WatchProgress>) : Comparator<WatchProgress> {
    override fun compare(a: WatchProgress, b: WatchProgress): Int {
        val comparison = previous.compare(a, b)
        if (comparison != 0) return comparison
        return compareValues(a.season ?: 0, b.season ?: 0)
    }
}
