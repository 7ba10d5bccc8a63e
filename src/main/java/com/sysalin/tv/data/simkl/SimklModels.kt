package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.trackedWatchProgress
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SimklIds(
    val simkl: Long? = null,
    val imdb: String? = null,
    val tmdb: String? = null,
    val tvdb: String? = null,
    val mal: String? = null,
    val anidb: String? = null,
    val anilist: String? = null,
    val kitsu: String? = null,
    val slug: String? = null,
)

@Serializable
data class SimklMedia(
    val title: String? = null,
    val year: Int? = null,
    val ids: SimklIds = SimklIds(),
) {
    fun toTrackingExternalIds(): TrackingExternalIds = TrackingExternalIds(
        simkl = ids.simkl,
        imdb = ids.imdb?.trim()?.lowercase()?.takeIf { it.startsWith("tt") },
        tmdb = ids.tmdb?.trim()?.toLongOrNull(),
        tvdb = ids.tvdb?.trim()?.takeIf { it.isNotEmpty() },
        mal = ids.mal?.trim()?.toLongOrNull(),
        anidb = ids.anidb?.trim()?.toLongOrNull(),
        anilist = ids.anilist?.trim()?.toLongOrNull(),
        kitsu = ids.kitsu?.trim()?.toLongOrNull(),
    )

    /** "simkl:<id>", the id a progress entry keeps of the Simkl title. */
    fun simklTrackingProviderItemId(): String? = ids.simkl?.let { "simkl:$it" }

    /** The id the app shows the title under: IMDb, else TMDB, Kitsu, MAL, Simkl. */
    fun canonicalContentId(): String {
        val external = toTrackingExternalIds()
        return external.imdb
            ?: external.tmdb?.let { "tmdb:$it" }
            ?: external.kitsu?.let { "kitsu:$it" }
            ?: external.mal?.let { "mal:$it" }
            ?: external.simkl?.let { "simkl:$it" }
            ?: ""
    }
}

@Serializable
enum class SimklListStatus(val wireValue: String) {
    @SerialName("watching") WATCHING("watching"),
    @SerialName("plantowatch") PLAN_TO_WATCH("plantowatch"),
    @SerialName("completed") COMPLETED("completed"),
    @SerialName("hold") ON_HOLD("hold"),
    @SerialName("dropped") DROPPED("dropped");

    companion object {
        fun fromWire(value: String?): SimklListStatus? = entries.firstOrNull { it.wireValue == value?.trim()?.lowercase() }
    }
}

/** Where an episode sits in TVDB's numbering, which anime episodes are mapped to. */
@Serializable
data class SimklTvdbNumber(val season: Int, val episode: Int)

@Serializable
data class SimklEpisodeWatch(
    val number: Int,
    val watchedAt: String? = null,
    val tvdb: SimklTvdbNumber? = null,
)

@Serializable
data class SimklSeason(
    val number: Int,
    val episodes: List<SimklEpisodeWatch> = emptyList(),
)

/** A title on one of the user's Simkl lists, with its watched episodes. */
@Serializable
data class SimklLibraryEntry(
    val media: SimklMedia? = null,
    /** "movies", "shows" or "anime". */
    val mediaType: String,
    val status: SimklListStatus? = null,
    val lastWatchedAt: String? = null,
    val addedToWatchlistAt: String? = null,
    val seasons: List<SimklSeason> = emptyList(),
) {
    val isMovieEntry: Boolean
        get() = mediaType == MEDIA_TYPE_MOVIES

    companion object {
        const val MEDIA_TYPE_MOVIES = "movies"
        const val MEDIA_TYPE_SHOWS = "shows"
        const val MEDIA_TYPE_ANIME = "anime"
    }
}

@Serializable
data class SimklPlaybackEpisode(
    val season: Int? = null,
    val number: Int? = null,
    val tvdbSeason: Int? = null,
    val tvdbNumber: Int? = null,
    val title: String? = null,
)

/** An unfinished movie or episode, as Simkl's playback list holds it. */
@Serializable
data class SimklPlaybackSession(
    val id: Long? = null,
    /** "movie" or "episode". */
    val type: String? = null,
    val progress: Double? = null,
    val pausedAt: String? = null,
    val media: SimklMedia? = null,
    val episode: SimklPlaybackEpisode? = null,
) {
    /**
     * The session as progress, in TVDB numbering where Simkl gives it; null without media or
     * with an episode lacking its numbers. The matching entry, if any, tells a show from a movie.
     */
    fun toWatchProgress(entries: List<SimklLibraryEntry>, index: SimklEntryIndex?): WatchProgress? {
        val media = media ?: return null
        val entryIndex = index?.indexOfMatchingMedia(entries, media) ?: indexOfMatchingMediaLinear(entries, media)
        val entry = entries.getOrNull(entryIndex)
        val isMovie = type == "movie" || (type == null && entry?.isMovieEntry == true)
        val contentId = media.canonicalContentId().ifEmpty { return null }
        val season = if (isMovie) null else (episode?.tvdbSeason ?: episode?.season ?: return null)
        val number = if (isMovie) null else (episode?.tvdbNumber ?: episode?.number ?: return null)
        return trackedWatchProgress(
            contentId, if (isMovie) "movie" else "series", media.title ?: entry?.media?.title.orEmpty(), season, number,
            lastWatched = parseSimklUtcEpochMs(pausedAt) ?: 0L,
            progressPercent = (progress ?: 0.0).toFloat(),
            episodeTitle = episode?.title,
            trackingProviderItemId = media.simklTrackingProviderItemId(),
        )
    }
}

/** What Simkl answered a scrobble: the title it matched and, for "scrobble", that it logged it watched. */
data class SimklScrobbleResult(
    val id: Long?,
    /** "start", "pause" or "scrobble". */
    val action: String,
    val progress: Double,
    val media: SimklMedia,
    /** "movies", "shows" or "anime", as library entries give it. */
    val mediaType: String,
    val episode: SimklPlaybackEpisode? = null,
)

/** When each part of the account last changed, by Simkl's clock. */
@Serializable
data class SimklActivities(
    val all: String? = null,
    val playback: String? = null,
)

@Serializable
data class SimklSyncSnapshot(
    val entries: List<SimklLibraryEntry> = emptyList(),
    val playback: List<SimklPlaybackSession> = emptyList(),
    val activities: SimklActivities? = null,
    val isInitialized: Boolean = false,
    val syncedAtMillis: Long = 0L,
    val storageRevision: String? = null,
)

/** Simkl's UTC times ("2021-05-20T18:33:07Z") to epoch ms; null for null or unreadable text. */
fun parseSimklUtcEpochMs(value: String?): Long? {
    val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { Instant.parse(text).toEpochMilli() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrNull()
}

internal fun formatSimklUtc(epochMs: Long): String = Instant.ofEpochMilli(epochMs).toString()

/** Both id sets name the same title: one id in common and none in conflict. */
fun sharesIdentityWith(a: TrackingExternalIds, b: TrackingExternalIds): Boolean =
    a.sharesAnyId(b) && !a.conflictsWith(b)

/** The entry's title goes by [contentId]: its canonical id, or an id parsed out of [contentId]. */
fun SimklLibraryEntry.matchesSimklContentId(contentId: String): Boolean {
    val media = media ?: return false
    if (media.canonicalContentId().equals(contentId, ignoreCase = true)) return true
    return sharesIdentityWith(parseTrackingExternalIds(contentId), media.toTrackingExternalIds())
}

/**
 * Same title: the ids agree, or, when neither side has an id the other could check, the same
 * title text and year.
 */
fun matchesTargetWithIds(
    media: SimklMedia,
    ids: TrackingExternalIds,
    target: SimklMedia,
    targetIds: TrackingExternalIds,
): Boolean {
    if (sharesIdentityWith(ids, targetIds)) return true
    if (ids.conflictsWith(targetIds) || ids.sharesAnyId(targetIds)) return false
    val title = media.title?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return false
    return title == target.title?.trim()?.lowercase() && media.year != null && media.year == target.year
}

/** Index of the entry the scrobble result is about, preferring one of the same media type; -1 when none. */
fun indexOfMatchingEntryLinear(entries: List<SimklLibraryEntry>, result: SimklScrobbleResult): Int {
    val targetIds = result.media.toTrackingExternalIds()
    var fallback = -1
    entries.forEachIndexed { index, entry ->
        val media = entry.media ?: return@forEachIndexed
        if (!matchesTargetWithIds(media, media.toTrackingExternalIds(), result.media, targetIds)) return@forEachIndexed
        if (entry.mediaType == result.mediaType) return index
        if (fallback < 0) fallback = index
    }
    return fallback
}

fun indexOfMatchingMediaLinear(entries: List<SimklLibraryEntry>, media: SimklMedia): Int {
    val targetIds = media.toTrackingExternalIds()
    return entries.indexOfFirst { entry ->
        val entryMedia = entry.media ?: return@indexOfFirst false
        matchesTargetWithIds(entryMedia, entryMedia.toTrackingExternalIds(), media, targetIds)
    }
}
