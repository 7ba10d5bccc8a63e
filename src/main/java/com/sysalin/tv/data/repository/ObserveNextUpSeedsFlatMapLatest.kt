/*
 * Emits next-up seeds, preferring the tracking provider's stream and otherwise deriving them from
 * locally watched items.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn

internal suspend fun FlowCollector<Any?>.emitNextUpSeedsFor(
    trackingProvider: TrackingProgressProvider?,
    repository: WatchProgressRepositoryImpl
) {
    val flow = trackingProvider?.nextUpSeeds
        ?: combine(
            repository.watchedItemsPreferences.allItems,
            repository.layoutPreferenceDataStore.nextUpFromFurthestEpisode,
            { items, fromFurthest -> NextUpSeedsTransform(repository)(items, isPassA = !fromFurthest) }
        ).flowOn(Dispatchers.Default)
    emitAll(flow)
}
