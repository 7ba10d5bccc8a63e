/*
 * Maps each upstream projection to whether this content item is watched, first translating season
 * and episode numbering through the episode mapping when the projection tracks episodes.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IsWatchedFlow(
    private val upstream: Flow<MdbListProgressProjection>,
    private val season: Int?,
    private val episode: Int?,
    private val contentId: String,
    private val provider: MdbListTrackingProgressProvider,
    private val videoId: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // One Boolean is emitted for each projection, so repeated equal results are not
        // deduplicated here.
        upstream.collect { projection ->
            // When the projection tracks episodes for this content, translate the given numbering
            // through the episode mapping before checking the watched state.
            val mapping = if (season != null && episode != null && projection.hasEpisodes(contentId)) {
                // If the lookup or toTmdb yields null, the given season and episode are checked
                // unchanged.
                provider.episodeMapping(contentId, projection)
                    ?.toTmdb(season, episode, videoId)
            } else {
                null
            }
            collector.emit(
                projection.isWatched(
                    contentId = contentId,
                    season = mapping?.season ?: season,
                    episode = mapping?.episode ?: episode,
                ),
            )
        }
    }
}
