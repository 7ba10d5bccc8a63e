/*
 * Orders subtitle sync cues by ascending start time, so cues that start together compare as equal.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue

internal class MatroskaCueIndexCueOrder : Comparator<SubtitleSyncCue> {
    override fun compare(a: SubtitleSyncCue, b: SubtitleSyncCue): Int =
        compareValues(a.startTimeMs, b.startTimeMs)
}
