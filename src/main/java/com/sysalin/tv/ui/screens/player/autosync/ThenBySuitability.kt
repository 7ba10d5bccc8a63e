/*
 * Adds a suitability tie-break after the wrapped comparator: a hypothesis whose ranked reference
 * has lower suitability sorts earlier, only when the wrapped comparator returns zero.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis
import kotlin.comparisons.compareValues

internal class ThenBySuitability(
    private val comparator: Comparator<PairHypothesis>,
) : Comparator<PairHypothesis> {
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        comparator.compare(first, second).takeIf { it != 0 }
            ?: compareValues(first.rankedReference.suitability, second.rankedReference.suitability)
}
