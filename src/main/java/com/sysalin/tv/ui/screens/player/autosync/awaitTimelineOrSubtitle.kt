package com.sysalin.tv.ui.screens.player.autosync

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

/** Suspends until the indexed timeline or any prefetched subtitle has completed. */
internal suspend fun awaitTimelineOrSubtitle(
    indexedTimelineDeferred: Deferred<IndexedEmbeddedTimeline?>,
    activePrefetches: List<Deferred<AutomaticSubtitleSync.LoadedSubtitle?>>
) {
    // Returns on the first completion and discards its value, so callers read results from the
    // deferreds.
    select<Unit> {
        indexedTimelineDeferred.onAwait { }
        activePrefetches.forEach { deferred ->
            deferred.onAwait { }
        }
    }
}
