/*
 * Breaks ties left by the wrapped comparator using the family representative's index, negated so
 * larger indices sort first: indices 3 and 7 compare as -3 and -7.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis
import kotlin.comparisons.compareValues

internal class ThenByRepresentativeIndex(
    private val comparator: Comparator<PairHypothesis>,
) : Comparator<PairHypothesis> {
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        comparator.compare(first, second).takeIf { it != 0 }
            ?: compareValues(-first.family.representative.index, -second.family.representative.index)
}
