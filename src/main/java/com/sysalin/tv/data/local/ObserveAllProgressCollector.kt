/*
 * Turns each progress snapshot into a list with one entry per contentId, newest lastWatched first,
 * and emits it downstream. The result is cached on the shared preferences object, keyed by both
 * JSON strings and the profile id.
 */
package com.sysalin.tv.data.local

import com.sysalin.tv.domain.model.WatchProgress

internal class ObserveAllProgressCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<WatchProgress>>,
    private val preferences: WatchProgressPreferences,
    private val profileId: Int,
) : kotlinx.coroutines.flow.FlowCollector<WatchProgressPreferences.ProgressSnapshot> {
    override suspend fun emit(value: WatchProgressPreferences.ProgressSnapshot) {
        val recentJson = value.recentJson
        val archiveJson = value.archiveJson
        val cached = preferences.cachedProgressResult
        // Reuse the cached list while the stored JSON and the profile are unchanged.
        val resolved = if (
            recentJson == preferences.cachedProgressJson &&
            archiveJson == preferences.cachedProgressArchiveJson &&
            cached != null &&
            preferences.cachedProfileId == profileId
        ) {
            cached
        } else {
            // Example: two entries for one contentId with equal lastWatched, one season 1 episode
            // 5 and one season 2 episode 1, keep the season 2 entry.
            val mergedByContentKey = mergeWatchProgressBuckets(value.recent, value.archive)
            // Keep one entry per content: the latest watched, then the highest season and episode.
            val mapped = mergedByContentKey.values
                .groupBy { it.contentId }
                .mapValues { (_, entries) ->
                    entries.maxWithOrNull(
                        ThenByEpisode(ThenBySeason(ProgressByLastWatched()))
                    )
                }
                .values
                .filterNotNull()
                .sortedWith(ProgressByLastWatchedDescending())

            // These cache fields are shared with any collector using the same preferences, so a
            // different profile id misses and overwrites them.
            preferences.cachedProfileId = profileId
            preferences.cachedProgressJson = recentJson
            preferences.cachedProgressArchiveJson = archiveJson
            preferences.cachedProgressResult = mapped
            mapped
        }
        downstream.emit(resolved)
    }
}
