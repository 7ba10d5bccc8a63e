/*
 * Returns the in-progress item's TMDB id from the cache keyed by content type and id, otherwise
 * from the TMDB service.
 */
package com.sysalin.tv.ui.screens.home

internal suspend fun resolveInProgressTmdbId(
    item: ContinueWatchingItem.InProgress,
    model: HomeViewModel,
): String? {
    val cacheKey = "${item.progress.contentType}:${item.progress.contentId}"
    synchronized(model.cwTmdbIdCache) {
        model.cwTmdbIdCache[cacheKey]
    }?.let { return it }
    // Any exception thrown by the lookup yields null instead of propagating.
    return runCatching {
        model.tmdbService.ensureTmdbId(item.progress.contentId, item.progress.contentType)
    }.getOrNull()
}
