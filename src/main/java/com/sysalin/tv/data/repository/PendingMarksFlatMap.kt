/*
 * Combines the provider's reported watched movie ids with one profile's pending provider marks,
 * and on each change of either source emits that profile id paired with the marks the provider
 * already reports.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Emits, for the profile, the pending provider marks that the provider
 * already reports as watched.
 */
internal class PendingMarksFlatMap(private val provider: TrackingProgressProvider, private val impl: WatchProgressRepositoryImpl) {
    suspend operator fun invoke(
        collector: FlowCollector<Pair<Int, Set<String>>>,
        profileId: Int
    ) {
        // emitAll suspends until the combined flow completes, and combine emits nothing until both
        // sources have produced a first value.
        collector.emitAll(
            combine(
                provider.reportedWatchedMovieIds,
                impl.watchedItemsPreferences.observePendingProviderMarks(profileId)
            ) { reportedIds, pendingIds ->
                PendingMarksReporter()(profileId, reportedIds, pendingIds)
            }
        )
    }
}
