package com.sysalin.tv.data.mediaserver

import androidx.annotation.StringRes
import com.sysalin.tv.R
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.domain.model.Stream
import java.io.IOException
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.serialization.Serializable

/** Keeps each profile's server connections as one string. */
interface ServerPersistence {
    fun read(profileId: Int): String?
    fun write(profileId: Int, value: String)

    @Throws(IOException::class)
    fun clear()
}

/** A signed-in account on one Jellyfin or Emby server, with its libraries. */
@Serializable
data class ServerConnection(
    val id: String,
    /** The [ServerProvider.id] the server is spoken to with. */
    val providerId: String,
    val name: String,
    /** The server's address, without a trailing slash. */
    val address: String,
    val serverId: String? = null,
    val userId: String,
    val username: String,
    val accessToken: String,
    val version: String? = null,
    val libraries: List<ServerLibrary> = emptyList(),
) {
    val session: ServerSession
        get() = ServerSession(address, userId, accessToken)

    /** False for a server the account lists that this device has not signed in to. */
    val hasSession: Boolean
        get() = accessToken.isNotEmpty()
}

/** What a provider needs to call the server for one signed-in user. */
data class ServerSession(
    val baseUrl: String,
    val userId: String,
    val accessToken: String,
)

/** One page of a longer list, with the total the server reports. */
data class ServerPage<T>(
    val items: List<T>,
    val total: Int,
) {
    fun hasMoreAfter(offset: Int): Boolean = offset + items.size < total && items.isNotEmpty()
}

/** A title to look for by name: its kind, name and year, with the ids that must not conflict. */
data class ServerTitleQuery(
    val kind: ServerMediaKind,
    val name: String,
    val year: Int? = null,
    val ids: TrackingExternalIds = TrackingExternalIds(),
)

/** A playable file of a server item. */
data class ServerPlaybackTarget(
    val connectionId: String,
    val itemId: String,
    val mediaSourceId: String?,
    val url: String,
)

/** How far the user got with an item on a server; an episode names its series. */
data class ServerUserState(
    val connectionId: String,
    val itemId: String,
    val played: Boolean,
    val positionMs: Long,
    val durationMs: Long?,
    val lastPlayedMs: Long?,
    val name: String? = null,
    val seriesId: String? = null,
    val seriesName: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
)

/** An item as the server lists it in a library, ready for a catalog row. */
data class ServerCatalogItem(
    val itemId: String,
    val kind: ServerMediaKind,
    val name: String,
    val year: Int?,
    val overview: String?,
    val posterUrl: String?,
    val backdropUrl: String?,
    val ids: TrackingExternalIds,
)

/** An item's full description, with the episodes of a series. */
data class ServerItem(
    val itemId: String,
    val kind: ServerMediaKind,
    val name: String,
    val year: Int?,
    val overview: String?,
    val posterUrl: String?,
    val backdropUrl: String?,
    val logoUrl: String?,
    val genres: List<String>,
    val runtimeMinutes: Int?,
    val premiereDate: String?,
    val ids: TrackingExternalIds,
    val episodes: List<ServerEpisodeItem> = emptyList(),
    val userState: ServerUserState? = null,
)

data class ServerEpisodeItem(
    val itemId: String,
    val season: Int?,
    val episode: Int?,
    val name: String,
    val overview: String?,
    val thumbnailUrl: String?,
    val premiereDate: String?,
)

/** Where playback stands, as reported to the server. */
enum class ServerPlaybackEvent { START, PROGRESS, STOP }

/** Streams of one server for a title, loaded on demand. */
class ServerStreamSource(
    val name: String,
    private val loader: suspend () -> List<Stream>,
) {
    suspend fun load(): List<Stream> = loader()
}

/** The failure an exception stands for: a [ServerException]'s own, unreachable for I/O, else FAILED. */
fun serverFailure(error: Throwable): ServerFailure = when (error) {
    is ServerException -> error.failure
    is IOException -> ServerFailure.UNREACHABLE
    else -> ServerFailure.FAILED
}

@StringRes
fun ServerFailure.messageRes(): Int = when (this) {
    ServerFailure.AUTH_REQUIRED -> R.string.servers_error_auth
    ServerFailure.FORBIDDEN -> R.string.servers_error_forbidden
    ServerFailure.UNREACHABLE -> R.string.servers_error_unreachable
    ServerFailure.NOT_FOUND -> R.string.servers_error_address
    ServerFailure.UNSUPPORTED, ServerFailure.INCOMPLETE, ServerFailure.FAILED -> R.string.servers_error_failed
}

/** URL-encodes the segment so it holds no ':' and decodes back to itself. */
fun escapeSegment(segment: String): String = URLEncoder.encode(segment, Charsets.UTF_8.name())

/** Null for text that is not a valid escaped segment. */
fun unescapeSegment(segment: String): String? =
    runCatching { URLDecoder.decode(segment, Charsets.UTF_8.name()) }.getOrNull()?.takeIf { it.isNotEmpty() }
