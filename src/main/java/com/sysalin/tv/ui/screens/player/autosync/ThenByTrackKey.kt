/*
 * Breaks ties left by the wrapped comparator using the ranked reference's track key in natural
 * ascending order, so hypotheses with different keys never compare equal.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.PairHypothesis
import kotlin.comparisons.compareValues

internal class ThenByTrackKey(
    private val comparator: Comparator<PairHypothesis>,
) : Comparator<PairHypothesis> {
    override fun compare(first: PairHypothesis, second: PairHypothesis): Int =
        comparator.compare(first, second).takeIf { it != 0 }
            ?: compareValues(first.rankedReference.track.key, second.rankedReference.track.key)
}
