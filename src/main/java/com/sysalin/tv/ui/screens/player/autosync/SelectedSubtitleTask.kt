/*
 * Loads the currently selected subtitle. It prefers a prefetched body when a prefetch was started,
 * and otherwise fetches by URL with the preferred language.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync.LoadedSubtitle
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ensureActive

internal class SelectedSubtitleTask(
    private val selectedSubtitleBodyDeferred: Deferred<String?>?,
    private val selectedSubtitleUrl: String,
    private val selectedSubtitleHeaders: Map<String, String>,
    private val preferredLanguage: String,
) {
    suspend operator fun invoke(): LoadedSubtitle? {
        // Awaiting suspends until the prefetch finishes; a prefetch that yields null or is
        // cancelled leaves this value null.
        val prefetched = selectedSubtitleBodyDeferred?.let { deferred ->
            try {
                deferred.await()
            } catch (e: CancellationException) {
                // Only a cancelled prefetch is swallowed; cancellation of this coroutine propagates.
                coroutineContext.ensureActive()
                null
            }
        }
        // When a prefetch exists, a null body makes the result null and no fresh download is
        // attempted.
        return if (selectedSubtitleBodyDeferred != null && prefetched == null) {
            null
        } else if (selectedSubtitleBodyDeferred != null) {
            // No language preference is passed here; the loader receives the already fetched raw
            // body.
            AutomaticSubtitleSync.loadSelectedSubtitle(
                url = selectedSubtitleUrl,
                headers = selectedSubtitleHeaders,
                prefetchedRawBody = prefetched,
            )
        } else {
            AutomaticSubtitleSync.loadSelectedSubtitle(
                url = selectedSubtitleUrl,
                headers = selectedSubtitleHeaders,
                preferredLanguage = preferredLanguage,
            )
        }
    }
}
