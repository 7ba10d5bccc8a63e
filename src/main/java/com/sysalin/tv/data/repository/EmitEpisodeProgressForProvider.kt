/*
 * Streams per-episode progress for one title, taken from a tracking provider when one is given and
 * from local preferences otherwise.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

internal suspend fun FlowCollector<Map<Pair<Int, Int>, WatchProgress>>.emitEpisodeProgressForProvider(
    repository: WatchProgressRepositoryImpl,
    provider: TrackingProgressProvider?,
    contentId: String,
    profileId: Int
) {
    if (provider != null) {
        combine(
            provider.episodeProgress(contentId)
                .onStart { emit(emptyMap()) },
            provider.allProgress
                .map { all -> all.episodeProgress(contentId) },
            ::combineEpisodeProgress
        )
            .distinctUntilChanged()
            .let { emitAll(it) }
    } else {
        emitAll(repository.watchProgressPreferences.getAllEpisodeProgress(contentId, profileId))
    }
}
