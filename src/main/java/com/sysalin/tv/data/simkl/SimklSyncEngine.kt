/*
 * Brings a stored Simkl snapshot up to date and fetches the data from Simkl's HTTP API.
 * SimklSyncEngine.synchronize reads the activity time first. It then chooses among a full library
 * fetch, reusing the stored entries unchanged, or fetching only the changed titles and merging
 * them in; playback is fetched in full every time. SimklApiSyncRemote turns the API's JSON into
 * SimklLibraryEntry and SimklPlaybackSession values through private DTOs. Its lenient Json
 * instance is shared with the other Simkl services.
 */
package com.sysalin.tv.data.simkl

import javax.inject.Inject
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** What the sync needs from Simkl. */
interface SimklSyncRemote {
    /**
     * The "all" time returned here is what synchronize compares between runs.
     */
    suspend fun activities(): SimklActivities

    /** Every listed title, or only those changed since [dateFrom] when it is given. */
    suspend fun allItems(dateFrom: String?): List<SimklLibraryEntry>

    /**
     * Returns the full list of current playback sessions; it takes no date filter.
     */
    suspend fun playback(): List<SimklPlaybackSession>
}

/**
 * Brings a snapshot up to date: the library in full the first time, afterwards only the titles
 * changed since the last activity time (nothing when it has not moved); playback every time.
 */
class SimklSyncEngine @Inject constructor(
    private val remote: SimklSyncRemote,
) {
    /**
     * Activities are read before the items, so the saved time is never later than the data fetched
     * alongside it.
     */
    suspend fun synchronize(previous: SimklSyncSnapshot): SimklSyncSnapshot {
        val activities = remote.activities()
        val since = previous.activities?.all
        val entries = when {
            // A full fetch runs when the snapshot was never synced, or when it has no stored
            // activity time.
            !previous.isInitialized || since == null -> remote.allItems(null)
            // When the time has not moved, the same list instance is kept, so no library request
            // is made.
            activities.all == since -> previous.entries
            else -> merge(previous.entries, remote.allItems(since))
        }
        // copy keeps the snapshot's other fields. The caller sets syncedAtMillis and
        // storageRevision afterwards.
        return previous.copy(
            entries = entries,
            playback = remote.playback(),
            activities = activities,
            isInitialized = true,
        )
    }

    /** Changed entries replace the ones for the same title; new titles are added at the end. */
    private fun merge(entries: List<SimklLibraryEntry>, changed: List<SimklLibraryEntry>): List<SimklLibraryEntry> {
        // An empty delta returns the original list instance unchanged.
        if (changed.isEmpty()) return entries
        val result = entries.toMutableList()
        changed.forEach { entry ->
            val media = entry.media ?: return@forEach
            val at = indexOfMatchingMediaLinear(result, media)
            // An entry is replaced only when a match is found and its mediaType is the same.
            // Otherwise the changed entry is appended, so the same title under another type
            // appears twice.
            if (at >= 0 && result[at].mediaType == entry.mediaType) result[at] = entry else result += entry
        }
        return result
    }
}

class SimklApiSyncRemote @Inject constructor(
    private val apiClient: SimklApiClient,
) : SimklSyncRemote {
    override suspend fun activities(): SimklActivities {
        // Activities are fetched with a POST that carries no body.
        val dto = json.decodeFromString<ActivitiesDto>(apiClient.execute(SimklApiRequest(SimklHttpMethod.POST, "/sync/activities")).body)
        // Only the "all" timestamp is kept from the activities reply.
        return SimklActivities(all = dto.all)
    }

    override suspend fun allItems(dateFrom: String?): List<SimklLibraryEntry> {
        // Gives extended=full&episode_watched_at=yes, with date_from=<since> added only for delta
        // fetches.
        val query = buildMap {
            put("extended", "full")
            put("episode_watched_at", "yes")
            dateFrom?.let { put("date_from", it) }
        }
        val body = apiClient.execute(SimklApiRequest(SimklHttpMethod.GET, "/sync/all-items", query = query)).body
        // A blank body, or the literal text "null", means no items.
        if (body.isBlank() || body == "null") return emptyList()
        val dto = json.decodeFromString<AllItemsDto>(body)
        // The result lists movies, then shows, then anime. Anime items carry their media in the
        // "show" field, and items without media are dropped.
        return dto.movies.mapNotNull { it.toEntry(SimklLibraryEntry.MEDIA_TYPE_MOVIES, it.movie) } +
            dto.shows.mapNotNull { it.toEntry(SimklLibraryEntry.MEDIA_TYPE_SHOWS, it.show) } +
            dto.anime.mapNotNull { it.toEntry(SimklLibraryEntry.MEDIA_TYPE_ANIME, it.show) }
    }

    override suspend fun playback(): List<SimklPlaybackSession> {
        val body = apiClient.execute(SimklApiRequest(SimklHttpMethod.GET, "/sync/playback")).body
        if (body.isBlank() || body == "null") return emptyList()
        // Media is taken from "movie", then "show", then "anime". The episode number prefers
        // "episode" over "number".
        return json.decodeFromString<List<PlaybackDto>>(body).map { item ->
            SimklPlaybackSession(
                id = item.id,
                type = item.type,
                progress = item.progress,
                pausedAt = item.pausedAt,
                media = item.movie ?: item.show ?: item.anime,
                episode = item.episode?.let { SimklPlaybackEpisode(it.season, it.episode ?: it.number, it.tvdbSeason, it.tvdbNumber, it.title) },
            )
        }
    }

    @Serializable
    private class ActivitiesDto(val all: String? = null)

    @Serializable
    private class AllItemsDto(
        val movies: List<ItemDto> = emptyList(),
        val shows: List<ItemDto> = emptyList(),
        val anime: List<ItemDto> = emptyList(),
    )

    @Serializable
    private class ItemDto(
        val movie: SimklMedia? = null,
        val show: SimklMedia? = null,
        val status: String? = null,
        @SerialName("last_watched_at") val lastWatchedAt: String? = null,
        @SerialName("added_to_watchlist_at") val addedToWatchlistAt: String? = null,
        val seasons: List<SeasonDto> = emptyList(),
    ) {
        /**
         * Returns null when the media field is absent, so callers drop the item.
         */
        fun toEntry(mediaType: String, media: SimklMedia?): SimklLibraryEntry? = media?.let {
            SimklLibraryEntry(
                media = it,
                mediaType = mediaType,
                status = SimklListStatus.fromWire(status),
                lastWatchedAt = lastWatchedAt,
                addedToWatchlistAt = addedToWatchlistAt,
                seasons = seasons.map { season ->
                    SimklSeason(season.number, season.episodes.map { SimklEpisodeWatch(it.number, it.watchedAt, it.tvdb) })
                },
            )
        }
    }

    @Serializable
    private class SeasonDto(val number: Int, val episodes: List<EpisodeDto> = emptyList())

    @Serializable
    private class EpisodeDto(
        val number: Int,
        @SerialName("watched_at") val watchedAt: String? = null,
        val tvdb: SimklTvdbNumber? = null,
    )

    @Serializable
    private class PlaybackDto(
        val id: Long? = null,
        val type: String? = null,
        val progress: Double? = null,
        @SerialName("paused_at") val pausedAt: String? = null,
        val movie: SimklMedia? = null,
        val show: SimklMedia? = null,
        val anime: SimklMedia? = null,
        val episode: PlaybackEpisodeDto? = null,
    )

    @Serializable
    private class PlaybackEpisodeDto(
        val season: Int? = null,
        val number: Int? = null,
        val episode: Int? = null,
        @SerialName("tvdb_season") val tvdbSeason: Int? = null,
        @SerialName("tvdb_number") val tvdbNumber: Int? = null,
        val title: String? = null,
    )

    internal companion object {
        /**
         * Unknown keys are ignored. With coerceInputValues, a null or invalid value for a field
         * that has a default is replaced by that default, so nulls from the API do not fail
         * decoding.
         */
        val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }
    }
}
