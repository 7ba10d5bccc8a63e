/*
 * Loads one alternative subtitle candidate on invocation, using its URL and language with no
 * headers, throttled by the semaphores supplied for alternative downloads and parsing.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.LoadedSubtitle
import kotlinx.coroutines.sync.Semaphore

internal class LoadSubtitleJob(
    private val candidate: AutoSyncSubtitleCandidate,
    private val alternativeDownloadSemaphore: Semaphore,
    private val alternativeParseSemaphore: Semaphore,
) {
    /**
     * The result, including null, comes straight from the shared loader.
     */
    suspend operator fun invoke(): LoadedSubtitle? =
        AutomaticSubtitleSync.loadSelectedSubtitle(
            url = candidate.url,
            headers = emptyMap(),
            preferredLanguage = candidate.language,
            downloadSemaphore = alternativeDownloadSemaphore,
            parseSemaphore = alternativeParseSemaphore,
        )
}
