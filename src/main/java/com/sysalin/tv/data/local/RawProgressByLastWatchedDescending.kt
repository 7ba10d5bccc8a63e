/*
 * Sorts raw progress newest lastWatched first by swapping the compared arguments, so a null
 * lastWatched ends up after every non-null one.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class RawProgressByLastWatchedDescending : Comparator<WatchProgress> {
    override fun compare(a: WatchProgress, b: WatchProgress): Int {
        return compareValues(b.lastWatched, a.lastWatched)
    }
}
