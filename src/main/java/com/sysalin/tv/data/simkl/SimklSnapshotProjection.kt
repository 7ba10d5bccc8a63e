/*
 * Derives the app's views from one SimklSyncSnapshot: unfinished playback, watched movies, watched
 * episodes per show id, id siblings, and next-up source rows. Everything that depends only on
 * library entries is computed once, eagerly, in LibraryPart when the projection is built.
 * Playback-based progress is computed lazily on first read. withUpdatedPlayback reuses the same
 * LibraryPart, so it fits only snapshots whose entries are unchanged. Entry lookups use the
 * SimklEntryIndex while it still matches the snapshot's entries, and otherwise fall back to a
 * linear scan.
 */
package com.sysalin.tv.data.simkl

import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.trackedWatchProgress
import com.sysalin.tv.domain.model.WatchedItem

/** The watched titles and episodes of a snapshot. */
class SimklWatchedProjection(val items: List<WatchedItem>)

/**
 * What the app shows of a Simkl snapshot. The parts built from the library entries (watched
 * state, siblings) are kept when only the playback changes ([withUpdatedPlayback]).
 */
class SimklSnapshotProjection private constructor(
    private val snapshot: SimklSyncSnapshot,
    private val index: SimklEntryIndex?,
    private val library: LibraryPart,
) {
    /** Unfinished playback, minus rows the library hides or supersedes, newest first. */
    val progress: List<WatchProgress> by lazy {
        // Playback is first reconciled against the watched state. Each row is then converted, and
        // rows that cannot be converted are dropped by mapNotNull.
        val reconciled = snapshot.reconcileWatchedPlayback(index)
        reconciled.playback
            .mapNotNull { it.toWatchProgress(snapshot.entries, index) }
            .filterNot { isHidden(it.contentId) }
            .sortedByDescending { it.lastWatched }
    }

    /**
     * These getters only expose LibraryPart. After withUpdatedPlayback they still describe the
     * entries the LibraryPart was built from.
     */
    val nextUpSourceProgress: List<WatchProgress> get() = library.nextUpSource
    val watchedShowEpisodes: Map<String, Set<Pair<Int, Int>>> get() = library.watchedShowEpisodes
    val watchedMovieIds: Set<String> get() = library.watchedMovieIds
    val watched: SimklWatchedProjection get() = library.watched
    val showIdSiblings: Map<String, Set<String>> get() = library.showIdSiblings

    /**
     * Matches the content id and all of its sibling aliases case-insensitively, so progress stored
     * under another id of the same show is found. When two rows share a (season, episode) pair,
     * associateBy keeps the last one, which is the oldest because progress is sorted newest first.
     */
    fun episodeProgress(contentId: String): Map<Pair<Int, Int>, WatchProgress> {
        val ids = siblingsOf(contentId)
        return progress.filter { it.season != null && it.episode != null && it.contentId.lowercase() in ids }
            .associateBy { it.season!! to it.episode!! }
    }

    /** Movies (no numbers) are watched when completed or logged; episodes when their watch is logged. */
    fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Boolean {
        // Without both numbers the title is treated as a movie, and only entries flagged as movies
        // count.
        val entries = matchingEntries(contentId)
        if (season == null || episode == null) {
            return entries.any { it.isMovieEntry && (it.status == SimklListStatus.COMPLETED || it.lastWatchedAt != null) }
        }
        // watchedEpisodes uses TVDB numbering where Simkl maps it, so season and episode must be
        // given in that numbering.
        return entries.any { entry -> entry.watchedEpisodes().contains(season to episode) }
    }

    fun isHidden(contentId: String): Boolean = snapshot.isHiddenFromContinueWatching(contentId, index)

    /**
     * For a video id such as "kitsu:11:4" (an anime counted by absolute episode): whether [episode]
     * of that title is watched; null when the library has no such title.
     */
    fun isWatchedByVideoId(videoId: String, episode: Int): Boolean? {
        // Some examples of how the content id is taken from the video id: "kitsu:11:4" becomes
        // "kitsu:11", "tt123:1:2" becomes "tt123", and a value without colons stays whole.
        val parts = videoId.split(':')
        val contentId = if (parts.size >= 2 && !parts[0].startsWith("tt")) "${parts[0]}:${parts[1]}" else parts[0]
        val entries = matchingEntries(contentId).ifEmpty { return null }
        // Compares against Simkl's own episode number in any season, not the TVDB mapping, which
        // suits absolute anime numbering.
        return entries.any { entry -> entry.seasons.any { season -> season.episodes.any { it.number == episode && it.watchedAt != null } } }
    }

    /** The same library with new playback rows. */
    fun withUpdatedPlayback(snapshot: SimklSyncSnapshot): SimklSnapshotProjection =
        SimklSnapshotProjection(snapshot, index?.takeIf { it.matchesEntries(snapshot.entries) }, library)

    /**
     * The index is used only when matchesEntries confirms it belongs to these entries. Otherwise
     * every entry is tested with matchesSimklContentId.
     */
    private fun matchingEntries(contentId: String): List<SimklLibraryEntry> =
        index?.takeIf { it.matchesEntries(snapshot.entries) }?.matchingEntriesForContent(snapshot.entries, contentId, null)
            ?: snapshot.entries.filter { it.matchesSimklContentId(contentId) }

    /**
     * Tries the exact key, then the lowercased key. The result is all lowercase and always
     * includes the content id itself.
     */
    private fun siblingsOf(contentId: String): Set<String> =
        (showIdSiblings[contentId] ?: showIdSiblings[contentId.lowercase()]).orEmpty().map { it.lowercase() }.toSet() + contentId.lowercase()

    /** The parts that depend on the library entries alone. */
    private class LibraryPart(entries: List<SimklLibraryEntry>) {
        val watchedShowEpisodes: Map<String, Set<Pair<Int, Int>>>
        val watchedMovieIds: Set<String>
        val showIdSiblings: Map<String, Set<String>>
        val watched: SimklWatchedProjection
        val nextUpSource: List<WatchProgress>

        // A single pass over the entries fills all five views. Entries with no media, or with an
        // empty canonical id, are skipped.
        init {
            val episodes = HashMap<String, Set<Pair<Int, Int>>>()
            val movieIds = LinkedHashSet<String>()
            val siblings = HashMap<String, Set<String>>()
            val items = ArrayList<WatchedItem>()
            val source = ArrayList<WatchProgress>()
            entries.forEach { entry ->
                val media = entry.media ?: return@forEach
                val contentId = media.canonicalContentId().ifEmpty { return@forEach }
                // The canonical id is added to the aliases, so every lookup map is keyed by it as
                // well.
                val aliases = aliasesOf(media) + contentId
                if (entry.isMovieEntry) {
                    // A movie counts as watched under the same rule that isWatched applies.
                    if (entry.status == SimklListStatus.COMPLETED || entry.lastWatchedAt != null) {
                        movieIds += aliases
                        // A missing or unparseable lastWatchedAt gives a watch time of 0.
                        items += WatchedItem(contentId, "movie", media.title.orEmpty(), watchedAt = parseSimklUtcEpochMs(entry.lastWatchedAt) ?: 0L)
                    }
                    return@forEach
                }
                // Every alias maps to the full alias set, so a lookup by any one id finds all the
                // others. A later entry that shares an alias overwrites an earlier one.
                aliases.forEach { siblings[it] = aliases }
                val watchedPairs = entry.watchedEpisodes()
                // Only shows that have at least one watched episode get an entry, and each alias
                // points to the same set.
                if (watchedPairs.isNotEmpty()) aliases.forEach { episodes[it] = watchedPairs }
                entry.seasons.forEach { season ->
                    season.episodes.forEach { watch ->
                        val at = parseSimklUtcEpochMs(watch.watchedAt) ?: return@forEach
                        val s = watch.tvdb?.season ?: season.number
                        val e = watch.tvdb?.episode ?: watch.number
                        items += WatchedItem(contentId, "series", media.title.orEmpty(), s, e, at)
                        // Every watched episode becomes a 100% progress row. The next-up logic
                        // starts from these rows.
                        source += trackedWatchProgress(
                            contentId, "series", media.title.orEmpty(), s, e, at, progressPercent = 100f,
                            trackingProviderItemId = media.simklTrackingProviderItemId(),
                        )
                    }
                }
            }
            watchedShowEpisodes = episodes
            watchedMovieIds = movieIds
            showIdSiblings = siblings
            watched = SimklWatchedProjection(items)
            nextUpSource = source
        }

        private fun aliasesOf(media: SimklMedia): Set<String> {
            val keys = LinkedHashSet<String>()
            // Keeps only alias keys that contain ':' or start with "tt". Other alias keys are
            // discarded.
            media.toTrackingExternalIds().forEachAliasKey { key -> if (key.contains(':') || key.startsWith("tt")) keys += key }
            // Drops the "imdb:"-prefixed key, so IMDb ids stay only in the forms the filter above
            // kept.
            keys.remove(media.toTrackingExternalIds().imdb?.let { "imdb:$it" })
            return keys
        }
    }

    companion object {
        /**
         * Has no index, so every lookup on it scans linearly. SimklSyncRepository also compares
         * against this instance by identity.
         */
        val empty = SimklSnapshotProjection(SimklSyncSnapshot(), null, LibraryPart(emptyList()))

        fun create(snapshot: SimklSyncSnapshot, index: SimklEntryIndex): SimklSnapshotProjection =
            SimklSnapshotProjection(snapshot, index, LibraryPart(snapshot.entries))
    }
}

/** Watched (season, episode) pairs of the entry, in TVDB numbering where Simkl maps it. */
internal fun SimklLibraryEntry.watchedEpisodes(): Set<Pair<Int, Int>> =
    seasons.flatMapTo(LinkedHashSet()) { season ->
        season.episodes.filter { it.watchedAt != null }.map { (it.tvdb?.season ?: season.number) to (it.tvdb?.episode ?: it.number) }
    }
