/*
 * Builds read-only views of one synced snapshot: playback as progress, watched history as items,
 * id sets and per-show episode pairs, and lookups that accept any id of a title. Each view is
 * computed lazily on first access and then kept, so an instance stays tied to the snapshot it was
 * built from, and a new snapshot needs a new projection through `of`. Dropped titles are filtered
 * out of progress and of the Next Up source, and show id siblings come from the media index. With
 * `empty` there is no snapshot, so every list is empty and every check returns false.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.trackedWatchProgress
import com.sysalin.tv.domain.model.WatchedItem

/**
 * What the app shows of a synced snapshot: unfinished playback as progress, and the watched
 * history. Every lookup takes any id of a title ("tt…", "tmdb:…", "tvdb:…").
 */
class MdbListProgressProjection private constructor(
    val snapshot: MdbListSyncSnapshot?,
    val mediaIndex: MdbListMediaIndex?,
) {
    /**
     * Playback of dropped titles is left out, and entries that cannot become progress (no content
     * id, or an episode without numbers) are skipped. The rest are sorted newest pause first; an
     * entry with no pause time gets 0 and sorts last.
     */
    val progress: List<WatchProgress> by lazy {
        snapshot?.playback.orEmpty()
            .filterNot { isDropped(it.media) }
            .mapNotNull { it.toWatchProgress() }
            .sortedByDescending { it.lastWatched }
    }

    val watchedItems: List<WatchedItem> by lazy {
        // Records without a content id are skipped. Season and episode are kept only for episode
        // records, so a movie record never carries numbers even when the record holds them.
        snapshot?.watched.orEmpty().mapNotNull { record ->
            val contentId = record.media.contentId ?: return@mapNotNull null
            WatchedItem(
                contentId = contentId,
                contentType = record.type.contentType(),
                title = record.media.title.orEmpty(),
                season = record.season.takeIf { record.type == MdbListItemType.EPISODE },
                episode = record.episode.takeIf { record.type == MdbListItemType.EPISODE },
                watchedAt = mdbListTimestamp(record.watchedAt),
            )
        }
    }

    /**
     * Every alias of every watched movie goes into the set, so a lookup by any of a movie's ids
     * finds it; the LinkedHashSet keeps history order and drops duplicates.
     */
    val watchedMovieIds: Set<String> by lazy {
        snapshot?.watched.orEmpty()
            .filter { it.type == MdbListItemType.MOVIE }
            .flatMapTo(LinkedHashSet()) { it.media.ids.aliases() }
    }

    /** Watched (season, episode) pairs of each show, under each of the show's ids. */
    val watchedShowEpisodes: Map<String, Set<Pair<Int, Int>>> by lazy {
        // Each (season, episode) pair is stored under every alias the show's ids yield, so one
        // watched episode shows up under each key. Episode records missing either number are
        // skipped.
        val result = HashMap<String, MutableSet<Pair<Int, Int>>>()
        snapshot?.watched.orEmpty().forEach { record ->
            if (record.type != MdbListItemType.EPISODE) return@forEach
            val season = record.season ?: return@forEach
            val episode = record.episode ?: return@forEach
            record.media.ids.aliases().forEach { result.getOrPut(it) { LinkedHashSet() } += season to episode }
        }
        result
    }

    /** For each show id, every id of that show. */
    val showIdSiblings: Map<String, Set<String>> by lazy { mediaIndex?.siblings(MdbListItemType.SHOW).orEmpty() }

    /** Each watched episode as finished progress, the source Next Up starts from. */
    val nextUpSourceProgress: List<WatchProgress> by lazy {
        // Only episode records with both numbers and a title that is not dropped qualify. Each
        // becomes 100 percent progress of type "series", which marks the episode as finished.
        snapshot?.watched.orEmpty()
            .filter { it.type == MdbListItemType.EPISODE && it.season != null && it.episode != null && !isDropped(it.media) }
            .mapNotNull { record ->
                val contentId = record.media.contentId ?: return@mapNotNull null
                trackedWatchProgress(
                    contentId, "series", record.media.title.orEmpty(), record.season, record.episode,
                    lastWatched = mdbListTimestamp(record.watchedAt),
                    progressPercent = 100f,
                    episodeTitle = record.episodeTitle,
                )
            }
    }

    /**
     * True when either the history or the playback holds an episode of the title, which tells
     * whether the snapshot knows the show at all.
     */
    fun hasEpisodes(contentId: String): Boolean =
        snapshot?.watched.orEmpty().any { it.type == MdbListItemType.EPISODE && it.media.matches(contentId) } ||
            snapshot?.playback.orEmpty().any { it.type == MdbListItemType.EPISODE && it.media.matches(contentId) }

    /** A movie (no numbers) or an episode is watched when the history holds it. */
    fun isWatched(contentId: String, season: Int?, episode: Int?): Boolean =
        snapshot?.watched.orEmpty().any { record ->
            record.media.matches(contentId) && if (season == null || episode == null) {
                /**
                 * With either number missing the question is about a movie, so an episode record
                 * under the same id does not count.
                 */
                record.type == MdbListItemType.MOVIE
            } else {
                record.type == MdbListItemType.EPISODE && record.season == season && record.episode == episode
            }
        }

    /**
     * A progress entry matches by its own id or by any sibling id of its show, so progress stored
     * under one id is found by another. For a duplicate (season, episode) pair, associateBy keeps
     * the later element in list order, and because the list is sorted newest first, that element
     * is the older one.
     */
    fun episodeProgress(contentId: String): Map<Pair<Int, Int>, WatchProgress> =
        progress.filter { it.season != null && it.episode != null && snapshotMediaMatches(it, contentId) }
            .associateBy { it.season!! to it.episode!! }

    fun isDropped(contentId: String): Boolean = snapshot?.dropped.orEmpty().any { it.media.matches(contentId) }

    /**
     * Both comparisons ignore case; the siblings are looked up by the progress's own content id,
     * not by the id asked for.
     */
    private fun snapshotMediaMatches(progress: WatchProgress, contentId: String): Boolean =
        progress.contentId.equals(contentId, ignoreCase = true) ||
            showIdSiblings[progress.contentId]?.any { it.equals(contentId, ignoreCase = true) } == true

    /**
     * A title counts as dropped when any alias of a dropped entry is among its own aliases. The
     * public overload instead compares one given id.
     */
    private fun isDropped(media: MdbListMedia): Boolean =
        snapshot?.dropped.orEmpty().any { dropped -> dropped.media.ids.aliases().any { it in media.ids.aliases() } }

    /**
     * Returns null without a content id, or for an episode without numbers. Numbers are dropped
     * for movies, and the playback id becomes the tracking item id with an "mdblist:" prefix.
     */
    private fun MdbListPlayback.toWatchProgress(): WatchProgress? {
        val contentId = media.contentId ?: return null
        val isEpisode = type == MdbListItemType.EPISODE
        if (isEpisode && (season == null || episode == null)) return null
        return trackedWatchProgress(
            contentId, type.contentType(), media.title.orEmpty(), season.takeIf { isEpisode }, episode.takeIf { isEpisode },
            lastWatched = pausedAt?.let(::mdbListTimestamp) ?: 0L,
            progressPercent = progress.toFloat(),
            trackingProviderItemId = id?.let { "mdblist:$it" },
        )
    }

    companion object {
        /**
         * Shared instance with no snapshot and no index.
         */
        val empty = MdbListProgressProjection(null, null)

        /**
         * The media index is built from the same snapshot, so sibling lookups match the data.
         */
        fun of(snapshot: MdbListSyncSnapshot): MdbListProgressProjection =
            MdbListProgressProjection(snapshot, MdbListMediaIndex(snapshot))
    }
}

/**
 * Every type other than MOVIE maps to "series".
 */
internal fun MdbListItemType.contentType(): String = if (this == MdbListItemType.MOVIE) "movie" else "series"

internal fun MdbListMedia.matches(contentId: String): Boolean {
    // The id is trimmed and compared case-insensitively against each alias.
    val id = contentId.trim()
    return ids.aliases().any { it.equals(id, ignoreCase = true) }
}
