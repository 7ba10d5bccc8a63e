/*
 * Acknowledges pending provider-reported marks for a profile each time a pair of profile id and
 * mark keys is emitted to it.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class AcknowledgeMarksCollector(
    private val repository: WatchProgressRepositoryImpl
) : FlowCollector<Pair<Int, Set<String>>> {
    override suspend fun emit(value: Pair<Int, Set<String>>) {
        val (profileId, markKeys) = value
        // Any Throwable is logged as a warning and not rethrown, so collection keeps running.
        try {
            repository.watchedItemsPreferences.acknowledgePendingProviderMarks(markKeys, profileId)
        } catch (t: Throwable) {
            Log.w("WatchProgressRepo", "Failed to acknowledge provider-reported marks", t)
        }
    }
}
