/*
 * Cold flow that, on each collect, wraps the given collector in an ObserveAllProgressCollector, so
 * each upstream snapshot reaches it as a deduplicated, sorted list.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress

internal class ObserveAllProgressFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<WatchProgressPreferences.ProgressSnapshot>,
    private val preferences: WatchProgressPreferences,
    private val profileId: Int,
) : kotlinx.coroutines.flow.Flow<List<WatchProgress>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<WatchProgress>>) {
        upstream.collect(ObserveAllProgressCollector(collector, preferences, profileId))
    }
}
