/*
 * Builds a profile's watch progress flow for the collector. When a tracking provider exists, its
 * progress is merged with local progress. Otherwise local progress is used alone. Each emitted
 * list is also scanned for items still lacking artwork or an episode title, and those items are
 * sent to hydrateMetadata.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.mergeProgressProjectionWithRetainedLocal
import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onEach

internal suspend fun WatchProgressRepositoryImpl.getAllProgressFlatMapLatest(
    collector: FlowCollector<List<WatchProgress>>,
    provider: TrackingProgressProvider?,
    profileId: Int
) {
    val allProgressFlow = if (provider != null) {
        // combine waits until each of the three sources has produced a value, then emits again
        // whenever any of them changes.
        combine(
            provider.allProgress,
            watchProgressPreferences.observeAllProgress(profileId),
            metadataState,
        ) { providerProgress, localProgress, metadata ->
            val prog = mergeProgressProjectionWithRetainedLocal(
                providerProgress, localProgress, provider::retainsLocalProgress
            )
            // Sorted by lastWatched descending, so the most recently watched item comes first.
            prog
                .map { enrichWithMetadata(it, metadata) }
                .sortedByDescending { it.lastWatched }
        }.onEach { list ->
            // Only items still missing artwork or episode title, not yet hydrated and not throttled.
            val needsMetadata = list.filter { item ->
                val key = WatchProgressRepositoryImpl.ProfileContentKey(profileId, item.contentId)
                (item.poster == null || item.backdrop == null || item.episodeTitle == null) &&
                    synchronized(hydratedProgressKeys) { key !in hydratedProgressKeys } &&
                    canAttemptMetadata(key)
            }
            // onEach runs this before forwarding the list, so the list reaches the collector only
            // after this call returns.
            if (needsMetadata.isNotEmpty()) hydrateMetadata(needsMetadata, profileId)
        }
    } else {
        // No tracking provider — fall back to local progress only.
        watchProgressPreferences.observeAllProgress(profileId).onEach { list ->
            val needsMetadata = list.filter { item ->
                val key = WatchProgressRepositoryImpl.ProfileContentKey(profileId, item.contentId)
                (item.poster == null || item.backdrop == null || item.episodeTitle == null) &&
                    synchronized(hydratedProgressKeys) { key !in hydratedProgressKeys } &&
                    canAttemptMetadata(key)
            }
            if (needsMetadata.isNotEmpty()) hydrateMetadata(needsMetadata, profileId)
        }
    }
    // emitAll suspends while collecting the upstream flow and returns only when that flow
    // completes.
    collector.emitAll(allProgressFlow)
}
