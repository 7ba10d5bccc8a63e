/*
 * Emits whether an item or an episode counts as watched. With a tracking provider, the provider's
 * flag decides, and item-level queries also accept pending provider marks. Without one, local
 * progress and local watched records are merged by isWatchedCombiner.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Boolean>.emitWatchedFor(
    trackingProvider: TrackingProgressProvider?,
    repository: WatchProgressRepositoryImpl,
    contentId: String,
    videoId: String?,
    season: Int?,
    episode: Int?
) {
    val flow = if (trackingProvider != null) {
        // The provider result alone answers any query that names a season or an episode.
        val providerWatched = trackingProvider.isWatched(contentId, videoId, season, episode)
        // Item-level checks (no season or episode) also count pending provider marks
        // for the content id or the video id.
        if (season != null || episode != null) {
            providerWatched
        } else {
            combine(
                providerWatched,
                repository.watchedItemsPreferences.pendingProviderMarks
            ) { watched, pending ->
                watched ||
                    pending.contains(contentId) ||
                    (videoId != null && pending.contains(videoId))
            }
        }
    } else {
        // Episode progress is used only when both season and episode are set. With either one
        // missing, the query falls back to whole-content progress, while the watched lookup still
        // receives both values.
        val progressFlow = if (season != null && episode != null) {
            repository.watchProgressPreferences.getEpisodeProgress(contentId, season, episode)
        } else {
            repository.watchProgressPreferences.getProgress(contentId)
        }
        val watchedFlow = repository.watchedItemsPreferences.isWatched(
            contentId = contentId,
            season = season,
            episode = episode
        )
        combine(progressFlow, watchedFlow, ::isWatchedCombiner)
    }
    emitAll(flow)
}
