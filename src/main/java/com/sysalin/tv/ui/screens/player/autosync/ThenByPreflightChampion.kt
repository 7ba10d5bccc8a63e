/*
 * Breaks ties left by the wrapped comparator using the preflight champion flag, mapped to 0 or 1,
 * so non-champions sort before champions in ascending order.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis
import kotlin.comparisons.compareValues

internal class ThenByPreflightChampion(
    private val comparator: Comparator<PairHypothesis>,
) : Comparator<PairHypothesis> {
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        comparator.compare(first, second).takeIf { it != 0 }
            ?: compareValues(if (first.preflightChampion) 1 else 0, if (second.preflightChampion) 1 else 0)
}
