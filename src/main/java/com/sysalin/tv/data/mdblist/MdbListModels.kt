package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MdbListItemType(val wireValue: String) {
    @SerialName("movie") MOVIE("movie"),
    @SerialName("show") SHOW("show"),
    @SerialName("episode") EPISODE("episode");

    /** The kind of title the item belongs to: an episode belongs to its show. */
    val mediaType: MdbListItemType
        get() = if (this == EPISODE) SHOW else this

    companion object {
        fun fromWire(value: String?): MdbListItemType? = entries.firstOrNull { it.wireValue == value?.trim()?.lowercase() }
    }
}

/** The app content types a list of [mediaType] holds; a mixed list (null) holds both. */
fun mdbListSupportedContentTypes(mediaType: MdbListItemType?): Set<String> = when (mediaType) {
    MdbListItemType.MOVIE -> setOf("movie")
    MdbListItemType.SHOW, MdbListItemType.EPISODE -> setOf("series")
    null -> setOf("movie", "series")
}

@Serializable
data class MdbListIds(
    val imdb: String? = null,
    val tmdb: Long? = null,
    val tvdb: Long? = null,
    val trakt: Long? = null,
) {
    /** The content ids the app may use for the title: "tt…", "tmdb:…", "tvdb:…", "trakt:…". */
    fun aliases(): Collection<String> = listOfNotNull(
        imdb?.takeIf { it.isNotBlank() },
        tmdb?.let { "tmdb:$it" },
        tvdb?.let { "tvdb:$it" },
        trakt?.let { "trakt:$it" },
    )

    /** Ids of both sides; where both have one, this side's wins. */
    fun mergedWith(other: MdbListIds): MdbListIds = MdbListIds(
        imdb = imdb ?: other.imdb,
        tmdb = tmdb ?: other.tmdb,
        tvdb = tvdb ?: other.tvdb,
        trakt = trakt ?: other.trakt,
    )

    val isEmpty: Boolean get() = aliases().isEmpty()
}

/** The ids MDBList can take for the title; null when it has none of them. */
fun TrackingExternalIds.toMdbListIds(): MdbListIds? =
    MdbListIds(
        imdb = imdb?.trim()?.lowercase()?.takeIf { it.startsWith("tt") },
        tmdb = tmdb,
        tvdb = tvdb?.trim()?.toLongOrNull(),
        trakt = trakt,
    ).takeUnless { it.isEmpty }

@Serializable
data class MdbListMedia(
    val ids: MdbListIds,
    val title: String? = null,
    val year: Int? = null,
) {
    /** The id the app shows the title under: IMDb, else TMDB, TVDB, Trakt. */
    val contentId: String?
        get() = ids.aliases().firstOrNull()
}

@Serializable
data class MdbListWatchedRecord(
    val type: MdbListItemType,
    val media: MdbListMedia,
    val watchedAt: String,
    val season: Int? = null,
    val episode: Int? = null,
    val episodeTmdbId: Long? = null,
    val episodeTvdbId: Long? = null,
    val episodeTitle: String? = null,
) {
    /** One key per movie, or per episode of a show: two plays of the same episode share it. */
    val key: String
        get() = mdbListRecordKey(type, media, season, episode)
}

@Serializable
data class MdbListPlayback(
    val type: MdbListItemType,
    val media: MdbListMedia,
    val season: Int? = null,
    val episode: Int? = null,
    val progress: Double = 0.0,
    val pausedAt: String? = null,
    val id: Long? = null,
)

@Serializable
data class MdbListDroppedRecord(
    val type: MdbListItemType,
    val media: MdbListMedia,
    val droppedAt: String? = null,
)

/** A change of the watched history since a watermark: an add, or a removal when [removed]. */
@Serializable
data class MdbListJournalRecord(
    val type: MdbListItemType,
    val ids: MdbListIds,
    val actionAt: String,
    val watchedAt: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val episodeTmdbId: Long? = null,
    val episodeTvdbId: Long? = null,
    val removed: Boolean = false,
)

/** When each part of the account last changed, by the server's clock. */
@Serializable
data class MdbListActivities(
    val serverTime: String,
    val watchedAt: String? = null,
    val playbackAt: String? = null,
    val droppedAt: String? = null,
) {
    fun watchedChanged(previous: MdbListActivities?): Boolean = previous == null || previous.watchedAt != watchedAt

    fun playbackChanged(previous: MdbListActivities?): Boolean = previous == null || previous.playbackAt != playbackAt

    fun droppedChanged(previous: MdbListActivities?): Boolean = previous == null || previous.droppedAt != droppedAt
}

class MdbListPage<T>(
    val items: List<T>,
    /** The server no longer holds the journal back to the watermark; everything must be fetched. */
    val requiresFullSync: Boolean = false,
)

@Serializable
enum class MdbListSyncBucket { WATCHED, PLAYBACK, DROPPED }

/** The account's watched history, unfinished playback and dropped shows as last synced. */
@Serializable
data class MdbListSyncSnapshot(
    val accountId: Long? = null,
    val isInitialized: Boolean = false,
    val activities: MdbListActivities? = null,
    val watermark: String? = null,
    val invalidatedBuckets: Set<MdbListSyncBucket> = emptySet(),
    val watched: List<MdbListWatchedRecord> = emptyList(),
    val playback: List<MdbListPlayback> = emptyList(),
    val dropped: List<MdbListDroppedRecord> = emptyList(),
    val syncedAtMillis: Long = 0L,
    val storageRevision: String? = null,
) {
    /**
     * What a scrobble or history write of [media] is about, with the ids the snapshot knows for
     * it; null when the media has no id MDBList takes.
     */
    fun mutationTarget(media: TrackingMediaReference, projection: MdbListProgressProjection?): MdbListMutationTarget? {
        val ids = media.ids.toMdbListIds() ?: return null
        val type = when {
            media.kind == TrackingMediaKind.MOVIE -> MdbListItemType.MOVIE
            media.episode != null -> MdbListItemType.EPISODE
            else -> MdbListItemType.SHOW
        }
        val index = projection?.mediaIndex ?: MdbListMediaIndex(this)
        val resolved = index.resolve(type, ids)
        val withTitle = if (resolved.title == null && media.title != null) resolved.copy(title = media.title, year = media.year) else resolved
        return MdbListMutationTarget(type, withTitle, media.episode?.season, media.episode?.number)
    }
}

/** ISO-8601 time to epoch ms; 0 when it cannot be read, so an unreadable watermark counts as stale. */
fun mdbListTimestamp(value: String): Long =
    runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()
        ?: 0L

internal fun formatMdbListTimestamp(epochMs: Long): String = Instant.ofEpochMilli(epochMs).toString()

internal fun mdbListRecordKey(type: MdbListItemType, media: MdbListMedia, season: Int?, episode: Int?): String =
    "${type.mediaType.wireValue}:${media.ids.aliases().sorted().joinToString(",")}:${season ?: ""}:${episode ?: ""}"

/** Rewrites every record's media to the merged media the index gives for it. */
fun normalizeMedia(snapshot: MdbListSyncSnapshot): MdbListSyncSnapshot {
    val index = MdbListMediaIndex(snapshot)
    return snapshot.copy(
        watched = snapshot.watched
            .map { it.copy(media = index.resolve(it.type, it.media.ids).withTitleOf(it.media)) }
            .distinctBy { it.key to it.watchedAt },
        playback = snapshot.playback.map { it.copy(media = index.resolve(it.type, it.media.ids).withTitleOf(it.media)) },
        dropped = snapshot.dropped.map { it.copy(media = index.resolve(it.type, it.media.ids).withTitleOf(it.media)) },
    )
}

private fun MdbListMedia.withTitleOf(other: MdbListMedia): MdbListMedia =
    if (title == null && other.title != null) copy(title = other.title, year = year ?: other.year) else this
