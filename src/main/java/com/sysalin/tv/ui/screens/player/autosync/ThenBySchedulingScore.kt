/*
 * When the wrapped comparator returns zero, ordering falls to ascending scheduling score, lower
 * first; any nonzero wrapped result passes through unchanged.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis
import kotlin.comparisons.compareValues

internal class ThenBySchedulingScore(
    private val comparator: Comparator<PairHypothesis>,
) : Comparator<PairHypothesis> {
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        comparator.compare(first, second).takeIf { it != 0 }
            ?: compareValues(first.schedulingScore, second.schedulingScore)
}
