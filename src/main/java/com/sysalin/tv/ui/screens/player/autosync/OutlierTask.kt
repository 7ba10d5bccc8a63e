/*
 * Collects the current reference tracks into consistency references, reusing cached prepared
 * activity, and returns the set findOutliers reports. It also hands findOutliers a callback that
 * throws if the supplied context is cancelled.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutoSyncTimelineRetimer.PreparedActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

internal class OutlierTask(
    // Read when the task runs, so later reassignments of the track list are seen.
    private val referenceTracks: () -> List<ReferenceTrack>,
    private val referenceActivityCache: Map<String, PreparedActivity>,
    private val consistencyContext: CoroutineContext,
) {
    suspend operator fun invoke(): Set<String> = AutoSyncReferenceConsistency.findOutliers(
        referenceTracks().mapNotNull { track ->
            val activity = AutomaticSubtitleSync.preparedReferenceActivity(track, referenceActivityCache)
                ?: return@mapNotNull null
            // Only tracks with prepared activity reach here, and each one carries its cue count.
            AutoSyncReferenceConsistency.Reference(track.key, activity, track.cues.size)
        },
    ) { consistencyContext.ensureActive() }
}
