/*
 * Function object that, for the profile id it is invoked with, re-emits every list from
 * observeAllRawProgress into the collector and suspends until that flow completes.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class RawProgressLatestTransform(private val preferences: WatchProgressPreferences) : suspend (FlowCollector<List<WatchProgress>>, Int) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<WatchProgress>>, profileId: Int) {
        collector.emitAll(preferences.observeAllRawProgress(profileId))
    }
}
