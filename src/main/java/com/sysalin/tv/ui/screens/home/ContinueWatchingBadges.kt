/*
 * Recomputes continue-watching badges from the watched-episode map and always ends by passing that
 * map to publishBadgeUpdate. An unchanged key set is published at once. Otherwise the keys and
 * sibling map are stored, uncached ids are grouped by show, and groups kept by filterStaleIds go
 * to resolveBadgeGroup: unvalidated ones concurrently, validated ones in turn.
 */
package com.sysalin.tv.ui.screens.home

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.yield

internal suspend fun HomeViewModel.updateContinueWatchingBadges() {
    val watchedMap = watchProgressRepository.getWatchedShowEpisodes()
    val watchedKeys = watchedMap.keys

    if (watchedKeys == cwLastBadgeEpisodeKeys) {
        publishBadgeUpdate(watchedMap)
        return
    }

    // A copy is stored so that the next run's equality check compares against this snapshot.
    cwLastBadgeEpisodeKeys = watchedKeys.toSet()
    val siblingMap = watchProgressRepository.getShowIdSiblings()
    cwLastShowIdSiblings = siblingMap

    val newEntries = watchedKeys.filter {
        // Ids starting with trakt: are skipped, as are ids already cached under either a series:
        // or a tv: key; the cache is read while holding its lock.
        !it.startsWith("trakt:") && synchronized(cwBadgeEpisodeCache) {
            "series:$it" !in cwBadgeEpisodeCache && "tv:$it" !in cwBadgeEpisodeCache
        }
    }

    val processedIdsInBatch = mutableSetOf<String>()
    val ambiguousIds = siblingMap.filter { (_, ids) -> ids.contains("__ambiguous__") }.keys

    // Sibling ids of the same show are grouped so each show is resolved only once.
    val idGroups = newEntries.mapNotNull { id: String ->
        if (id in processedIdsInBatch) return@mapNotNull null
        val siblings = siblingMap[id]
        val group = if (siblings != null && !siblings.contains("__ambiguous__")) {
            val filteredGroup = (siblings + id).filter { candidate -> 
                candidate in newEntries && !candidate.startsWith("trakt:") && candidate !in ambiguousIds
            }
            // Sorting fixes which id keys the group: for id b with sibling a, the group is [a, b]
            // and is keyed by a, and a is skipped when reached later.
            if (filteredGroup.isEmpty()) listOf(id) else filteredGroup.sortedBy { candidate -> candidate }
        } else {
            listOf(id)
        }
        processedIdsInBatch.addAll(group)
        group
    }

    val likelyCompleted = idGroups.filter { group ->
        fullyWatchedSeriesIds.filterStaleIds(setOf(group.first())).isNotEmpty()
    }

    val (needSeasonCheck, alreadyKnown) = likelyCompleted.partition { group ->
        !fullyWatchedSeriesIds.hasBeenValidated(group.first())
    }

    if (needSeasonCheck.isNotEmpty()) {
        // At most two season checks run at once.
        val semaphore = Semaphore(2)
        coroutineScope {
            needSeasonCheck.map { group ->
                async { semaphore.withPermit { resolveBadgeGroup(group) } }
            }.awaitAll()
        }
    }

    if (alreadyKnown.isEmpty()) {
        publishBadgeUpdate(watchedMap)
        return
    }

    for (group in alreadyKnown) {
        resolveBadgeGroup(group)
        // Yielding between groups lets other coroutines run during a long sequential pass.
        yield()
    }

    publishBadgeUpdate(watchedMap)
}
