/*
 * Picks one of two flow pipelines by whether a provider is given and forwards it into the
 * collector until it completes; each pipeline recomputes the whole set whenever either of its two
 * sources emits.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll

/**
 * Emits the watched movie ids from the provider plus pending marks, or,
 * without a provider, from local progress and watched items.
 */
internal class WatchedMovieIdsFlatMap(private val impl: WatchProgressRepositoryImpl) {
    suspend operator fun invoke(
        collector: FlowCollector<Set<String>>,
        provider: TrackingProgressProvider?
    ) {
        if (provider != null) {
            collector.emitAll(
                combine(
                    provider.watchedMovieIds,
                    impl.watchedItemsPreferences.pendingProviderMarks
                ) { providerIds, pendingIds -> WatchedMovieIdsMerge()(providerIds, pendingIds) }
            )
            // Returning stops the local pipeline from being collected after the provider flow
            // ends.
            return
        }

        val progressFlow = impl.watchProgressPreferences.allProgress

        // The local result is debounced by 500 ms, so a burst of progress and watched-item updates
        // yields only the latest set.
        collector.emitAll(
            combine(
                progressFlow,
                impl.watchedItemsPreferences.allItems
            ) { repoEntries, watchedItems ->
                WatchedMovieIdsFromProgress()(repoEntries, watchedItems)
            }
                .debounce(500)
        )
    }

}
