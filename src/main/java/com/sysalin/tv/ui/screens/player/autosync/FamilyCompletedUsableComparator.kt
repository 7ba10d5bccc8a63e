package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis

// Families with exactly one completed usable attempt sort after all others.
internal class FamilyCompletedUsableComparator : Comparator<PairHypothesis> {
    /**
     * `in 1..1` is the same as `== 1`, so counts of zero and above one both score 0.
     */
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        compareValues(
            if (first.family.completedUsableAttempts in 1..1) 1 else 0,
            if (second.family.completedUsableAttempts in 1..1) 1 else 0,
        )
}
