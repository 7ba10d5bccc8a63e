/*
 * Forwards the profile's stored per-episode progress, keyed by integer pairs, to the current
 * collector until that source flow completes.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Map<Pair<Int, Int>, WatchProgress>>.emitEpisodeProgressForProfile(
    repository: WatchProgressRepositoryImpl,
    profileId: Int,
    contentId: String
) {
    emitAll(repository.getAllEpisodeProgress(contentId, profileId))
}
