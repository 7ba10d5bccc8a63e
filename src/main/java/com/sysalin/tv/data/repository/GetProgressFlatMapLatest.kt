/*
 * Emits the watch progress of one content id, from a tracking provider when one is given and
 * otherwise from locally stored progress.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

internal suspend fun FlowCollector<WatchProgress?>.emitProgressFor(
    trackingProvider: TrackingProgressProvider?,
    repository: WatchProgressRepositoryImpl,
    contentId: String,
    activeProfileId: Int
) {
    val flow = if (trackingProvider != null) {
        trackingProvider.allProgress.map { entries ->
            // Most recently watched provider entry for this content id (case-insensitive match).
            entries
                .filter { it.contentId.equals(contentId, ignoreCase = true) }
                .maxByOrNull { it.lastWatched }
        }
    } else {
        // The profile id scopes only this local lookup; provider entries are filtered by content
        // id alone, never by profile.
        repository.watchProgressPreferences.getProgress(contentId, activeProfileId)
    }
    // Suspends while it forwards every value of the chosen flow.
    emitAll(flow)
}
