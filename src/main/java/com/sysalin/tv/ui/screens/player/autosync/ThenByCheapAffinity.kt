/*
 * Extends a comparator chain: the wrapped comparator decides first, and only on a tie are
 * hypotheses ordered by ascending cheap affinity of their ranked reference.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis
import kotlin.comparisons.compareValues

internal class ThenByCheapAffinity(
    private val comparator: Comparator<PairHypothesis>,
) : Comparator<PairHypothesis> {
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        comparator.compare(first, second).takeIf { it != 0 }
            ?: compareValues(first.rankedReference.cheapAffinity, second.rankedReference.cheapAffinity)
}
