/*
 * Emits every merged progress entry from each snapshot, newest lastWatched first, without
 * collapsing entries that share a contentId. It caches on preferences like the deduplicated path,
 * but in the separate cachedRaw fields rather than that path's fields.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress

internal class ObserveAllRawProgressCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<WatchProgress>>,
    private val preferences: WatchProgressPreferences,
    private val profileId: Int,
) : kotlinx.coroutines.flow.FlowCollector<WatchProgressPreferences.ProgressSnapshot> {
    override suspend fun emit(value: WatchProgressPreferences.ProgressSnapshot) {
        val recentJson = value.recentJson
        val archiveJson = value.archiveJson
        val cached = preferences.cachedRawProgressResult
        // Reuse the cached list while the stored JSON and the profile are unchanged.
        val resolved = if (
            recentJson == preferences.cachedRawProgressJson &&
            archiveJson == preferences.cachedRawProgressArchiveJson &&
            cached != null &&
            preferences.cachedRawProfileId == profileId
        ) {
            cached
        } else {
            mergeWatchProgressBuckets(value.recent, value.archive).values
                .sortedWith(RawProgressByLastWatchedDescending())
                .also { merged ->
                    preferences.cachedRawProfileId = profileId
                    preferences.cachedRawProgressJson = recentJson
                    preferences.cachedRawProgressArchiveJson = archiveJson
                    preferences.cachedRawProgressResult = merged
                }
        }
        downstream.emit(resolved)
    }
}
