/*
 * Orders progress by lastWatched ascending, with compareValues putting null before any non-null
 * value, so taking a maximum picks the latest entry.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ProgressByLastWatched : Comparator<WatchProgress> {
    override fun compare(a: WatchProgress, b: WatchProgress): Int {
        return compareValues(a.lastWatched, b.lastWatched)
    }
}
