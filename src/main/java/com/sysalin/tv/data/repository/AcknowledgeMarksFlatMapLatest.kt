/*
 * Sends the collector the pending-mark pairs reported by the given tracking provider, or nothing
 * when the provider is null.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun WatchProgressRepositoryImpl.acknowledgeMarksFlatMapLatest(
    collector: FlowCollector<Pair<Int, Set<String>>>,
    provider: TrackingProgressProvider?
) {
    // emptyFlow completes at once, so a null provider produces no acknowledgements.
    val acknowledgeFlow: Flow<Pair<Int, Set<String>>> = provider
        ?.let { pendingMarksReportedBy(it) }
        ?: emptyFlow()
    collector.emitAll(acknowledgeFlow)
}
