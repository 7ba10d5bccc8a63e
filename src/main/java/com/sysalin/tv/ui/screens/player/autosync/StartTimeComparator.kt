/*
 * Orders subtitle sync cues by ascending start time; equal start times compare as equal.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue

internal class StartTimeComparator : Comparator<SubtitleSyncCue> {
    override fun compare(a: SubtitleSyncCue, b: SubtitleSyncCue) = compareValues(a.startTimeMs, b.startTimeMs)
}
