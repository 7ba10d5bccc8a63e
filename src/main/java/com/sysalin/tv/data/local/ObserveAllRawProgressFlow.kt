/*
 * Cold flow that, on each collect, wraps the given collector in an ObserveAllRawProgressCollector,
 * so each upstream snapshot reaches it as a full list sorted newest first.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress

internal class ObserveAllRawProgressFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<WatchProgressPreferences.ProgressSnapshot>,
    private val preferences: WatchProgressPreferences,
    private val profileId: Int,
) : kotlinx.coroutines.flow.Flow<List<WatchProgress>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<WatchProgress>>) {
        upstream.collect(ObserveAllRawProgressCollector(collector, preferences, profileId))
    }
}
