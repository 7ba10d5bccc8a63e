/*
 * Selects progress entries with neither poster nor backdrop, whose key is not yet hydrated and
 * which canAttemptMetadata allows, then hydrates their artwork in the background.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.launch

internal suspend fun WatchProgressRepositoryImpl.collectNeedsArtwork(list: List<WatchProgress>, profileId: Int) {
    val needsArtwork = list.filter { progress ->
        val key = WatchProgressRepositoryImpl.ProfileContentKey(profileId, progress.contentId)
        progress.poster == null && progress.backdrop == null &&
            !synchronized(hydratedProgressKeys) { key in hydratedProgressKeys } &&
            canAttemptMetadata(key)
    }
    if (needsArtwork.isNotEmpty()) {
        // The job is launched, not awaited, so this function returns before any artwork arrives.
        syncScope.launch {
            hydrateProgressArtwork(needsArtwork, profileId)
        }
    }
}
