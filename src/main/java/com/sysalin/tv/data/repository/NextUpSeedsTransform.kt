package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem

/**
 * Pure transform that turns a snapshot of watched_items into one Next-Up
 * seed per series, already projected as a [WatchProgress]. Pass A picks
 * the greatest (watchedAt, season, episode) for every contentId. Pass B
 * picks the greatest (season, episode, watchedAt) for every contentId
 * (deepest progress; ties broken by recency).
 *
 * Items are filtered before grouping:
 * - contentType must be "series" or "tv" (case-insensitive)
 * - season and episode must be non-null
 * - season == 0 is ignored
 * - contentIds rejected by isMalformedNextUpSeedContentId are ignored
 */
internal class NextUpSeedsTransform(private val impl: WatchProgressRepositoryImpl) {
    /**
     * Output has one seed per contentId, ordered by each contentId's first appearance in entries.
     * An empty input or all-filtered input gives an empty list.
     */
    operator fun invoke(entries: List<WatchedItem>, isPassA: Boolean): List<WatchProgress> {
        return entries
            .filter {
                (it.contentType.equals("series", ignoreCase = true) ||
                        it.contentType.equals("tv", ignoreCase = true)) &&
                    it.season != null &&
                    it.episode != null &&
                    it.season != 0 &&
                    !with(impl) { isMalformedNextUpSeedContentId(it.contentId) }
            }
            .groupBy { it.contentId }
            .mapNotNull { (_, byTitle) ->
                val pick = if (isPassA) {
                    // Pass A example: S1E5 watched at 200 and S2E1 watched at 100 picks S1E5. On
                    // full ties the earliest item in input order wins.
                    byTitle.maxWithOrNull(
                        compareBy<WatchedItem> { it.watchedAt }
                            .thenBy { it.season }
                            .thenBy { it.episode }
                    )
                } else {
                    // Pass B example: the same two items pick S2E1, because season outranks
                    // watchedAt.
                    byTitle.maxWithOrNull(
                        compareBy<WatchedItem> { it.season }
                            .thenBy { it.episode }
                            .thenBy { it.watchedAt }
                    )
                }
                // Seeds are projected as fully watched episodes.
                pick?.let { item ->
                    WatchProgress(
                        item.contentId,
                        item.contentType,
                        item.title,
                        null,
                        null,
                        null,
                        item.contentId,
                        item.season,
                        item.episode,
                        null,
                        1L,
                        1L,
                        item.watchedAt,
                        progressPercent = 100f,
                    )
                }
            }
    }
}
