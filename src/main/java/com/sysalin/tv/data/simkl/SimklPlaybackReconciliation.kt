package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.domain.model.WatchProgress

/**
 * Pure helpers that reconcile Simkl playback sessions against the pulled
 * library entries. They do no IO.
 *
 * The optional [SimklEntryIndex] provides a per-content lookup of entries.
 * It is used only when it matches the snapshot's entries; otherwise the
 * helpers parse the content id once and scan every entry.
 */

/**
 * Drops playback rows whose matching library entry is on hold or dropped,
 * is completed with `lastWatchedAt >= progress.lastWatched`, or already
 * records the same movie or episode as watched at or after the local
 * progress. Returns the snapshot unchanged when nothing was dropped.
 */
internal fun SimklSyncSnapshot.reconcileWatchedPlayback(
    entryIndex: SimklEntryIndex? = null,
): SimklSyncSnapshot {
    if (playback.isEmpty()) return this
    val filtered = playback.filterNot { session ->
        val progress = session.toWatchProgress(entries, entryIndex) ?: return@filterNot false
        // Scope the matching lookup to the session's own content id so a
        // dropped show/movie elsewhere in the cache can't accidentally
        // hide an unrelated session's progress. When the index is supplied,
        // pull a per-content slice instead of walking the whole entries list.
        if (entryIndex != null && entryIndex.matchesEntries(entries)) {
            entryIndex
                .matchingEntriesForContent(entries, progress.contentId, progress.trackingProviderItemId)
                .any { entry ->
                    entry.hidesMatchedPlayback(progress) || entry.supersedesMatchedPlayback(progress)
                }
        } else {
            // The content id is parsed once per session rather than once per entry.
            val parsedIds = parseTrackingExternalIds(progress.contentId)
            entries.any { entry ->
                if (!entry.matchesContentWithParsedIds(
                        progress.contentId,
                        parsedIds,
                        progress.trackingProviderItemId,
                    )
                ) {
                    return@any false
                }
                entry.hidesMatchedPlayback(progress) ||
                    entry.supersedesMatchedPlayback(progress)
            }
        }
    }
    // The same snapshot instance is kept when no row was dropped.
    return if (filtered.size == playback.size) this else copy(playback = filtered)
}

/**
 * Whether a library entry matching [contentId] is on hold or dropped.
 */
internal fun SimklSyncSnapshot.isHiddenFromContinueWatching(
    contentId: String,
    entryIndex: SimklEntryIndex? = null,
): Boolean {
    // A stale index that no longer matches the entries is ignored, and the code falls through to
    // the full scan below.
    if (entryIndex != null && entryIndex.matchesEntries(entries)) {
        return entryIndex.matchingEntriesForContent(entries, contentId, trackingProviderItemId = null)
            .any { it.status.hidesContinueWatching() }
    }
    val parsedContentIds = parseTrackingExternalIds(contentId)
    if (entries.isEmpty()) return false
    return entries.any { entry ->
        entry.status.hidesContinueWatching() &&
            entry.matchesContentWithParsedIds(contentId, parsedContentIds, trackingProviderItemId = null)
    }
}

internal fun SimklListStatus?.hidesContinueWatching(): Boolean =
    this == SimklListStatus.ON_HOLD || this == SimklListStatus.DROPPED

/**
 * Whether the entry already records the progress's content as watched at or
 * after `progress.lastWatched`.
 *
 * Movie entries only match movie progress without season/episode, and only
 * when the entry has a `lastWatchedAt` or is completed; the time compared is
 * `lastWatchedAt`, falling back to `addedToWatchlistAt`, then 0.
 *
 * Show entries need a per-episode `watchedAt` for the progress's season and
 * episode (TVDB numbering when present). Without such evidence the progress
 * is left alone.
 */
private fun SimklLibraryEntry.supersedesMatchedPlayback(progress: WatchProgress): Boolean {
    if (isMovieEntry) {
        if (!progress.contentType.equals("movie", ignoreCase = true)) return false
        if (progress.season != null || progress.episode != null) return false
        // A movie entry that has no lastWatchedAt and is not completed carries no watch evidence.
        if (lastWatchedAt == null && status != SimklListStatus.COMPLETED) return false
        // A completed movie with neither timestamp parseable compares as 0, so it supersedes only
        // progress whose lastWatched is 0 or less. For example, lastWatchedAt null and
        // addedToWatchlistAt null against lastWatched 1000 gives 0 >= 1000, which is false.
        val reLog = parseSimklUtcEpochMs(lastWatchedAt)
            ?: parseSimklUtcEpochMs(addedToWatchlistAt)
            ?: 0L
        return reLog >= progress.lastWatched
    }
    // A show entry never supersedes movie progress.
    if (progress.contentType.equals("movie", ignoreCase = true)) return false
    val targetSeason = progress.season ?: return false
    val targetEpisode = progress.episode ?: return false
    return seasons.any { season ->
        season.episodes.any { episode ->
            val episodeSeason = episode.tvdb?.season ?: season.number
            val episodeNumber = episode.tvdb?.episode ?: episode.number
            if (episodeSeason != targetSeason || episodeNumber != targetEpisode) return@any false
            val watchedAt = parseSimklUtcEpochMs(episode.watchedAt) ?: return@any false
            watchedAt >= progress.lastWatched
        }
    }
}

private fun SimklLibraryEntry.hidesMatchedPlayback(progress: WatchProgress): Boolean {
    // On hold and dropped always hide; completed hides only when
    // `lastWatchedAt` is no earlier than the local progress.
    if (status.hidesContinueWatching()) return true
    if (status != SimklListStatus.COMPLETED) return false
    // A completed entry whose lastWatchedAt is missing or unparseable does not hide the row.
    val completedAt = parseSimklUtcEpochMs(lastWatchedAt) ?: return false
    return completedAt >= progress.lastWatched
}

internal fun SimklLibraryEntry.matchesContentWithParsedIds(
    contentId: String,
    parsedContentIds: TrackingExternalIds,
    trackingProviderItemId: String?,
): Boolean {
    val media = media ?: return false
    val stableId = media.simklTrackingProviderItemId()
    // A null trackingProviderItemId never matches here, because stableId is non-null at this
    // point.
    if (stableId != null && stableId.equals(trackingProviderItemId, ignoreCase = true)) return true
    if (media.canonicalContentId().equals(contentId, ignoreCase = true)) return true
    val entryIds = media.toTrackingExternalIds()
    // As a last resort, the entry matches when it shares any external id with those parsed from
    // the content id.
    return sharesIdentityWith(parsedContentIds, entryIds)
}
