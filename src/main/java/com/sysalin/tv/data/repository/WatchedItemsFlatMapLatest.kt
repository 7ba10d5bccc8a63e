package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class WatchedItemsFlatMapLatest(
    private val repository: WatchProgressRepositoryImpl,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // A null value is allowed; any other non-provider type makes this cast throw.
        val provider = value as TrackingProgressProvider?
        // Fall back to locally stored items when no provider (or no provider items) is available
        val flow = provider?.watchedItems
            ?: repository.watchedItemsPreferences.allItems
        // Suspends until the chosen flow completes.
        collector.emitAll(flow)
    }
}
