/*
 * Orders pending indexed cues by start time alone, earliest first, so cues sharing a start time
 * compare equal.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class SubtitleCueTimelineOrder : Comparator<EmbeddedSubtitleTimelineLoader.PendingIndexedCue> {
    override fun compare(
        a: EmbeddedSubtitleTimelineLoader.PendingIndexedCue,
        b: EmbeddedSubtitleTimelineLoader.PendingIndexedCue,
    ): Int = compareValues(a.startTimeMs, b.startTimeMs)
}
