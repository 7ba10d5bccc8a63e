/*
 * Derives watched movie ids locally: completed progress entries and watched items without season
 * or episode are collected, then ids of started but unfinished entries are removed.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem

internal class WatchedMovieIdsFromProgress {
    operator fun invoke(
        repoEntries: List<WatchProgress>,
        watchedItems: List<WatchedItem>
    ): Set<String> {
        val watchedIds = mutableSetOf<String>()
        val removedIds = mutableSetOf<String>()

        // Started but unfinished entries override a watched mark.
        for (entry in repoEntries) {
            when {
                entry.isCompleted() -> watchedIds.add(entry.contentId)
                // A null percent counts as 0, so only a positive position or percent marks an
                // entry as started.
                entry.position > 0L || (entry.progressPercent ?: 0f) > 0f ->
                    removedIds.add(entry.contentId)
            }
        }

        watchedIds += watchedItems
            .filter { it.season == null && it.episode == null }
            .map { it.contentId }

        return watchedIds - removedIds
    }
}
