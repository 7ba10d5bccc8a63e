package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** A movie, show or episode a write is about, with the media the snapshot knows it as. */
data class MdbListMutationTarget(
    val type: MdbListItemType,
    val media: MdbListMedia,
    val season: Int?,
    val episode: Int?,
) {
    /** Movies are always resolved; episodes need both numbers; shows are never scrobbled. */
    val scrobbleCoordinatesResolved: Boolean
        get() = when (type) {
            MdbListItemType.MOVIE -> true
            MdbListItemType.EPISODE -> season != null && episode != null
            MdbListItemType.SHOW -> false
        }

    /**
     * {"movie":{"ids":{…}}} or {"show":{"ids":{…}},"episode":{"season":1,"number":2}}, with
     * "progress" when given.
     */
    fun scrobbleBody(progress: Double? = null): JsonObject = buildJsonObject {
        if (type == MdbListItemType.MOVIE) {
            putJsonObject("movie") { putIds(media.ids) }
        } else {
            putJsonObject("show") { putIds(media.ids) }
            if (type == MdbListItemType.EPISODE) {
                putJsonObject("episode") {
                    put("season", season)
                    put("number", episode)
                }
            }
        }
        progress?.let { put("progress", it) }
    }

    /** Same title (any shared id) and, for episodes, the same numbers. */
    fun matches(playback: MdbListPlayback): Boolean =
        playback.type.mediaType == type.mediaType &&
            playback.media.ids.aliases().any { it in media.ids.aliases() } &&
            (type == MdbListItemType.MOVIE || (playback.season == season && playback.episode == episode))
}

private fun kotlinx.serialization.json.JsonObjectBuilder.putIds(ids: MdbListIds) {
    putJsonObject("ids") {
        ids.imdb?.let { put("imdb", it) }
        ids.tmdb?.let { put("tmdb", it) }
        ids.tvdb?.let { put("tvdb", it) }
        ids.trakt?.let { put("trakt", it) }
    }
}

/** What the server did with a scrobble: [watched] when it logged the title as watched. */
data class MdbListScrobbleReceipt(
    val target: MdbListMutationTarget,
    val action: TrackingScrobbleAction,
    val progress: Double,
    val watched: Boolean,
    val atMillis: Long,
    val sessionId: Long?,
)

/**
 * Reads the reply of POST /scrobble/{action}: {"action":"start|pause|scrobble","progress":…,
 * "id":…}. "scrobble" means the title was logged as watched. A reply without an action counts as
 * the request's own action.
 */
fun decodeMdbListScrobbleReceipt(
    response: MdbListHttpResponse,
    target: MdbListMutationTarget,
    action: TrackingScrobbleAction,
    nowMs: Long,
): MdbListScrobbleReceipt {
    val envelope = objectValue(response.body.mdbListResponseElement())
    val replied = envelope.text("action")
    val progress = (envelope["progress"] as? JsonPrimitive)?.doubleOrNull
        ?: throw MdbListDecodingException()
    return MdbListScrobbleReceipt(
        target = target,
        action = action,
        progress = progress.coerceIn(0.0, 100.0),
        watched = replied == "scrobble",
        atMillis = nowMs,
        sessionId = (envelope["id"] as? JsonPrimitive)?.longOrNull,
    )
}

/**
 * Applies a scrobble to the snapshot: a watched reply drops the playback session and adds the
 * watched record; any other reply keeps (or starts) the session at the new progress.
 */
fun applyScrobble(
    snapshot: MdbListSyncSnapshot,
    receipt: MdbListScrobbleReceipt,
    mediaIndex: MdbListMediaIndex?,
): MdbListSyncSnapshot {
    val target = receipt.target
    val media = mediaIndex?.resolve(target.type, target.media.ids) ?: target.media
    val at = formatMdbListTimestamp(receipt.atMillis)
    val remaining = snapshot.playback.filterNot { target.matches(it) }
    if (receipt.watched) {
        val record = MdbListWatchedRecord(
            type = target.type,
            media = media,
            watchedAt = at,
            season = target.season,
            episode = target.episode,
        )
        return snapshot.copy(playback = remaining, watched = snapshot.watched + record)
    }
    val previous = snapshot.playback.firstOrNull { target.matches(it) }
    val session = MdbListPlayback(
        type = target.type,
        media = media,
        season = target.season,
        episode = target.episode,
        progress = receipt.progress,
        pausedAt = at,
        id = receipt.sessionId ?: previous?.id,
    )
    return snapshot.copy(playback = listOf(session) + remaining)
}

@PublishedApi
internal val mdbListJson = Json { ignoreUnknownKeys = true; coerceInputValues = true }

/** The reply body decoded as [T]; a body that does not fit throws [MdbListDecodingException]. */
internal inline fun <reified T> decodeMdbList(response: MdbListHttpResponse): T = try {
    mdbListJson.decodeFromString<T>(response.body)
} catch (e: SerializationException) {
    throw MdbListDecodingException()
} catch (e: IllegalArgumentException) {
    throw MdbListDecodingException()
}

/** The reply body as JSON; a blank body is an empty object. */
fun String.mdbListResponseElement(): JsonElement {
    if (isBlank()) return JsonObject(emptyMap())
    return try {
        mdbListJson.parseToJsonElement(this)
    } catch (e: SerializationException) {
        throw MdbListDecodingException()
    }
}

fun objectValue(element: JsonElement): JsonObject = element as? JsonObject ?: throw MdbListDecodingException()

fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

fun JsonObject.flag(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

/** An MDBList call answered with an error status. */
class MdbListApiException(val status: Int, message: String? = null) :
    Exception(message ?: "MDBList request failed: HTTP $status")

/** An MDBList reply that could not be read. */
class MdbListDecodingException : Exception("MDBList reply could not be read")
