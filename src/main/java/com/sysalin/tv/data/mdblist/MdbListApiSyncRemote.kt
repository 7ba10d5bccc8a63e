/*
 * Implements the sync remote by sending authorised GETs to five sync endpoints through the API
 * client for the one scope it was built with, decoding each body with decodeMdbList into private
 * serializable DTOs, and turning those into sync records. Almost every DTO field is optional with
 * a default, so absent fields decode to null or empty lists; records lacking what they need are
 * skipped instead of failing the whole call. In the mapping itself only activities throws, when
 * server_time is missing. The watched tree is flattened from show, season and episode into one
 * record per episode.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** [MdbListSyncRemote] over the account API's sync endpoints, for one profile's session. */
internal class MdbListApiSyncRemote(
    private val api: MdbListApiClient,
    private val scope: MdbListAuthScope,
) : MdbListSyncRemote {
    /**
     * server_time is required for a usable result; the three activity timestamps stay null when
     * absent.
     */
    override suspend fun activities(): MdbListActivities {
        val dto = decodeMdbList<ActivitiesDto>(api.get("/sync/last_activities", scope))
        return MdbListActivities(
            serverTime = dto.serverTime ?: throw MdbListDecodingException(),
            watchedAt = dto.watchedAt,
            playbackAt = dto.playbackAt,
            droppedAt = dto.droppedAt,
        )
    }

    /**
     * With a null since no query parameter is sent. Items are skipped when their type is unknown
     * to fromWire, or ids or action_at is missing; only the action "remove" sets removed, so a
     * null or any other action counts as an add.
     */
    override suspend fun journal(since: String?): MdbListPage<MdbListJournalRecord> {
        val dto = decodeMdbList<JournalDto>(api.get("/sync/history", scope, since?.let { mapOf("since" to it) }.orEmpty()))
        return MdbListPage(
            items = dto.items.mapNotNull { item ->
                val type = MdbListItemType.fromWire(item.type) ?: return@mapNotNull null
                MdbListJournalRecord(
                    type = type,
                    ids = item.ids ?: return@mapNotNull null,
                    actionAt = item.actionAt ?: return@mapNotNull null,
                    watchedAt = item.watchedAt,
                    season = item.season,
                    episode = item.episode,
                    episodeTmdbId = item.episodeIds?.tmdb,
                    episodeTvdbId = item.episodeIds?.tvdb,
                    removed = item.action == "remove",
                )
            },
            requiresFullSync = dto.fullSyncRequired,
        )
    }

    /**
     * Movies become one MOVIE record each; each show becomes one EPISODE record per watched
     * episode, carrying the show's media and the season and episode numbers, so a show with two
     * seasons of three episodes yields six records. A show without usable ids is dropped whole,
     * and movies or episodes without last_watched_at are skipped; movies come first in the result.
     */
    override suspend fun watched(): List<MdbListWatchedRecord> {
        val dto = decodeMdbList<WatchedDto>(api.get("/sync/watched", scope))
        val movies = dto.movies.mapNotNull { movie ->
            val media = movie.media() ?: return@mapNotNull null
            MdbListWatchedRecord(MdbListItemType.MOVIE, media, movie.lastWatchedAt ?: return@mapNotNull null)
        }
        val episodes = dto.shows.flatMap { show ->
            val media = show.media() ?: return@flatMap emptyList()
            show.seasons.flatMap { season ->
                season.episodes.mapNotNull { episode ->
                    MdbListWatchedRecord(
                        type = MdbListItemType.EPISODE,
                        media = media,
                        watchedAt = episode.lastWatchedAt ?: return@mapNotNull null,
                        season = season.number,
                        episode = episode.number,
                        episodeTmdbId = episode.ids?.tmdb,
                        episodeTvdbId = episode.ids?.tvdb,
                        episodeTitle = episode.title,
                    )
                }
            }
        }
        return movies + episodes
    }

    /**
     * The media is read from movie for MOVIE sessions and from show for any other type; a missing
     * progress becomes 0.0, and season and episode stay null when the item has no episode.
     */
    override suspend fun playback(): List<MdbListPlayback> =
        decodeMdbList<List<PlaybackDto>>(api.get("/sync/playback", scope)).mapNotNull { item ->
            val type = MdbListItemType.fromWire(item.type) ?: return@mapNotNull null
            val media = (if (type == MdbListItemType.MOVIE) item.movie else item.show)?.media() ?: return@mapNotNull null
            MdbListPlayback(
                type = type,
                media = media,
                season = item.episode?.season,
                episode = item.episode?.number,
                progress = item.progress ?: 0.0,
                pausedAt = item.pausedAt,
                id = item.id,
            )
        }

    /**
     * Every dropped entry is typed SHOW; entries whose show has no usable ids are skipped, and
     * droppedAt may be null.
     */
    override suspend fun dropped(): List<MdbListDroppedRecord> =
        decodeMdbList<List<DroppedDto>>(api.get("/sync/dropped", scope)).mapNotNull { item ->
            MdbListDroppedRecord(MdbListItemType.SHOW, item.show?.media() ?: return@mapNotNull null, item.droppedAt)
        }

    @Serializable
    private class ActivitiesDto(
        @SerialName("server_time") val serverTime: String? = null,
        @SerialName("watched_at") val watchedAt: String? = null,
        @SerialName("playback_at") val playbackAt: String? = null,
        @SerialName("dropped_at") val droppedAt: String? = null,
    )

    @Serializable
    private class JournalDto(
        val items: List<JournalItemDto> = emptyList(),
        @SerialName("full_sync_required") val fullSyncRequired: Boolean = false,
    )

    @Serializable
    private class JournalItemDto(
        val type: String? = null,
        val action: String? = null,
        val ids: MdbListIds? = null,
        @SerialName("action_at") val actionAt: String? = null,
        @SerialName("watched_at") val watchedAt: String? = null,
        val season: Int? = null,
        val episode: Int? = null,
        @SerialName("episode_ids") val episodeIds: MdbListIds? = null,
    )

    /**
     * Shared by playback and dropped items; media() gives null when ids are missing or their
     * isEmpty is true, the same check the watched DTOs repeat.
     */
    @Serializable
    private class MediaDto(val ids: MdbListIds? = null, val title: String? = null, val year: Int? = null) {
        fun media(): MdbListMedia? = ids?.takeUnless { it.isEmpty }?.let { MdbListMedia(it, title, year) }
    }

    @Serializable
    private class WatchedDto(val movies: List<WatchedMovieDto> = emptyList(), val shows: List<WatchedShowDto> = emptyList())

    @Serializable
    private class WatchedMovieDto(
        val ids: MdbListIds? = null,
        val title: String? = null,
        val year: Int? = null,
        @SerialName("last_watched_at") val lastWatchedAt: String? = null,
    ) {
        fun media(): MdbListMedia? = ids?.takeUnless { it.isEmpty }?.let { MdbListMedia(it, title, year) }
    }

    @Serializable
    private class WatchedShowDto(
        val ids: MdbListIds? = null,
        val title: String? = null,
        val year: Int? = null,
        val seasons: List<WatchedSeasonDto> = emptyList(),
    ) {
        fun media(): MdbListMedia? = ids?.takeUnless { it.isEmpty }?.let { MdbListMedia(it, title, year) }
    }

    /**
     * number has no default, so kotlinx serialization treats it as required in every season entry,
     * as does the episode number below.
     */
    @Serializable
    private class WatchedSeasonDto(val number: Int, val episodes: List<WatchedEpisodeDto> = emptyList())

    @Serializable
    private class WatchedEpisodeDto(
        val number: Int,
        val title: String? = null,
        val ids: MdbListIds? = null,
        @SerialName("last_watched_at") val lastWatchedAt: String? = null,
    )

    /**
     * For episode sessions, episode carries the season and episode numbers, while show carries the
     * series ids.
     */
    @Serializable
    private class PlaybackDto(
        val id: Long? = null,
        val type: String? = null,
        val progress: Double? = null,
        @SerialName("paused_at") val pausedAt: String? = null,
        val movie: MediaDto? = null,
        val show: MediaDto? = null,
        val episode: EpisodeNumberDto? = null,
    )

    @Serializable
    private class EpisodeNumberDto(val season: Int? = null, val number: Int? = null)

    @Serializable
    private class DroppedDto(val show: MediaDto? = null, @SerialName("dropped_at") val droppedAt: String? = null)
}
