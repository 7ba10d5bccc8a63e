/*
 * Function object taking a FlowCollector and a profile id that forwards every list from
 * observeAllProgress for that id, suspending until that flow completes.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ProgressLatestTransform(private val preferences: WatchProgressPreferences) : suspend (FlowCollector<List<WatchProgress>>, Int) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<WatchProgress>>, profileId: Int) {
        collector.emitAll(preferences.observeAllProgress(profileId))
    }
}
