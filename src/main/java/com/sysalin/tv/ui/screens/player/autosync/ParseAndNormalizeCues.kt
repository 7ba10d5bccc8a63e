/*
 * Turns downloaded subtitle text into normalized sync cues. It runs on the shared auto-sync
 * dispatcher, parses the text with the URL as context, then passes the parsed cues to the timeline
 * retimer.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun parseAndNormalizeCues(
    text: String,
    url: String
): List<SubtitleSyncCue> = withContext(AutomaticSubtitleSync.autoSyncDispatcher) {
    // This is the context of the withContext block. Calling ensureActive on it throws
    // CancellationException once the caller is cancelled, which stops work that is still in
    // progress.
    val cooperativeContext = currentCoroutineContext()
    // Parsing checks for cancellation as it goes, and once more before retiming.
    AutoSyncTimelineRetimer.normalizeExternalTimeline(
        AutoSyncSubtitleCueParser.parse(text, url) { cooperativeContext.ensureActive() }
            .also { cooperativeContext.ensureActive() }
    )
}
