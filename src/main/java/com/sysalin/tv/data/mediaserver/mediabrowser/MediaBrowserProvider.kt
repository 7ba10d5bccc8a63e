/*
 * Speaks the MediaBrowser HTTP API and turns its JSON into the app's server models. Every request
 * goes through send, which joins path and query onto a base url, adds the MediaBrowser
 * authorization header and token, and turns IO errors and non-2xx codes into ServerException
 * failures. decode parses the body into private DTOs and turns parse errors into INCOMPLETE.
 * signIn starts from a bare address, while every other call takes base url, token and user id from
 * a ServerSession. Times travel as ticks, 10,000 per millisecond.
 */
package com.sysalin.tv.data.mediaserver.mediabrowser

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.data.mdblist.await
import com.sysalin.tv.data.mediaserver.ServerCandidate
import com.sysalin.tv.data.mediaserver.ServerCapability
import com.sysalin.tv.data.mediaserver.ServerCatalogItem
import com.sysalin.tv.data.mediaserver.ServerEpisode
import com.sysalin.tv.data.mediaserver.ServerEpisodeItem
import com.sysalin.tv.data.mediaserver.ServerException
import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.data.mediaserver.ServerIndexEntry
import com.sysalin.tv.data.mediaserver.ServerItem
import com.sysalin.tv.data.mediaserver.ServerLibrary
import com.sysalin.tv.data.mediaserver.ServerMediaKind
import com.sysalin.tv.data.mediaserver.ServerPage
import com.sysalin.tv.data.mediaserver.ServerPlaybackEvent
import com.sysalin.tv.data.mediaserver.ServerPlaybackTarget
import com.sysalin.tv.data.mediaserver.ServerProvider
import com.sysalin.tv.data.mediaserver.ServerSession
import com.sysalin.tv.data.mediaserver.ServerSignIn
import com.sysalin.tv.data.mediaserver.ServerTitleQuery
import com.sysalin.tv.data.mediaserver.ServerUserState
import java.io.IOException
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** How the app names itself to servers: the device, the app version and the install's id. */
class ServerClientIdentity(
    val deviceName: String,
    val version: String,
    val clientId: () -> String,
)

/**
 * The MediaBrowser REST API that Jellyfin and Emby share (Users/AuthenticateByName, Users/{id}/
 * Items, PlaybackInfo, PlayedItems, Sessions/Playing …). Subclasses name the server kind and its
 * minimum version.
 */
abstract class MediaBrowserProvider(
    private val http: OkHttpClient,
    private val identity: ServerClientIdentity,
) : ServerProvider {
    /**
     * Every subclass declares search, external-id lookup, and reading and writing of user state as
     * supported.
     */
    override val capabilities: Set<ServerCapability> = setOf(
        ServerCapability.SEARCH,
        ServerCapability.EXTERNAL_ID_LOOKUP,
        ServerCapability.USER_STATE_READ,
        ServerCapability.USER_STATE_WRITE,
    )

    /**
     * The public info is checked first, so an unsupported version fails before any credentials are
     * sent.
     */
    override suspend fun signIn(address: String, username: String, password: String): ServerSignIn {
        // An address OkHttp cannot parse as an http or https url fails as NOT_FOUND.
        val base = address.toHttpUrlOrNull() ?: throw ServerException(ServerFailure.NOT_FOUND)
        // There is no token yet, so this request carries only the client part of the authorization
        // header.
        val info = decode<PublicInfoDto>(send(base, null, "System/Info/Public"))
        if (!isSupported(info.version)) throw ServerException(ServerFailure.UNSUPPORTED)
        // The credentials are built as a JSON object, so quotes or backslashes in them are escaped
        // in the body.
        val body = buildJsonObject {
            put("Username", username)
            put("Pw", password)
        }
        val auth = decode<AuthDto>(send(base, null, "Users/AuthenticateByName", method = "POST", body = body.toString()))
        // The server id falls back to the public info id and the name falls back to displayName; a
        // missing user id or token fails as INCOMPLETE.
        return ServerSignIn(
            serverId = auth.serverId ?: info.id,
            serverName = info.serverName ?: displayName,
            version = info.version,
            userId = auth.user?.id ?: throw ServerException(ServerFailure.INCOMPLETE),
            username = auth.user.name ?: username,
            accessToken = auth.accessToken ?: throw ServerException(ServerFailure.INCOMPLETE),
        )
    }

    /**
     * Maps the user's top-level views to libraries by collection type, compared in lower case; any
     * type not listed here drops the view.
     */
    override suspend fun libraries(session: ServerSession): List<ServerLibrary> =
        decode<ItemsDto>(get(session, "Users/${session.userId}/Views")).items.mapNotNull { view ->
            val kind = when (view.collectionType?.lowercase()) {
                "movies" -> ServerMediaKind.MOVIE
                "tvshows" -> ServerMediaKind.SERIES
                "boxsets" -> ServerMediaKind.COLLECTION
                // A view with no collection type counts as mixed.
                null, "mixed" -> ServerMediaKind.MIXED
                else -> return@mapNotNull null
            }
            ServerLibrary(id = view.id, name = view.name.orEmpty(), kind = kind)
        }

    override suspend fun items(session: ServerSession, library: ServerLibrary, offset: Int, limit: Int): ServerPage<ServerCatalogItem> {
        val page = decode<ItemsDto>(get(session, "Users/${session.userId}/Items", titleQuery(library) + mapOf(
            "SortBy" to "SortName",
            "StartIndex" to offset.toString(),
            "Limit" to limit.toString(),
        )))
        // TotalRecordCount falls back to this page's size when the server omits it; items of
        // unsupported types are dropped after counting.
        return ServerPage(page.items.mapNotNull { it.toCatalogItem(session) }, page.totalRecordCount ?: page.items.size)
    }

    /**
     * Searches movies and series across all libraries; the results are not limited to one library.
     */
    override suspend fun search(session: ServerSession, text: String, limit: Int): List<ServerCatalogItem> =
        decode<ItemsDto>(get(session, "Users/${session.userId}/Items", mapOf(
            "Recursive" to "true",
            "IncludeItemTypes" to "Movie,Series",
            "SearchTerm" to text,
            "Fields" to FIELDS,
            "Limit" to limit.toString(),
        ))).items.mapNotNull { it.toCatalogItem(session) }

    override suspend fun item(session: ServerSession, itemId: String): ServerItem {
        val dto = decode<ItemDto>(get(session, "Users/${session.userId}/Items/$itemId", mapOf("Fields" to FIELDS)))
        // Only Movie, Series and BoxSet map to a kind; an episode or any other type fails as
        // UNSUPPORTED.
        val kind = dto.kind() ?: throw ServerException(ServerFailure.UNSUPPORTED)
        val episodes = if (kind == ServerMediaKind.SERIES) {
            // A series also loads all its episodes in one request, each with its own thumbnail url
            // when it has a primary image tag.
            decode<ItemsDto>(get(session, "Shows/$itemId/Episodes", mapOf("UserId" to session.userId, "Fields" to "Overview"))).items.map { episode ->
                ServerEpisodeItem(
                    itemId = episode.id,
                    season = episode.parentIndexNumber,
                    episode = episode.indexNumber,
                    name = episode.name.orEmpty(),
                    overview = episode.overview,
                    thumbnailUrl = imageUrl(session, episode.id, "Primary", episode.imageTags?.primary),
                    premiereDate = episode.premiereDate,
                )
            }
        } else {
            emptyList()
        }
        // Runtime in minutes is ticks ÷ 10,000 ÷ 60,000, truncated: 72,000,000,000 ticks →
        // 7,200,000 ms → 120. Only the first backdrop tag is used.
        return ServerItem(
            itemId = dto.id,
            kind = kind,
            name = dto.name.orEmpty(),
            year = dto.productionYear,
            overview = dto.overview,
            posterUrl = imageUrl(session, dto.id, "Primary", dto.imageTags?.primary),
            backdropUrl = dto.backdropImageTags?.firstOrNull()?.let { imageUrl(session, dto.id, "Backdrop", it) },
            logoUrl = imageUrl(session, dto.id, "Logo", dto.imageTags?.logo),
            genres = dto.genres.orEmpty(),
            runtimeMinutes = dto.runTimeTicks?.let { (it / TICKS_PER_MS / 60_000).toInt() },
            premiereDate = dto.premiereDate,
            ids = dto.providerIds.toExternalIds(),
            episodes = episodes,
            userState = dto.userData?.let { dto.toUserState("", it) },
        )
    }

    /**
     * Pages through a library's titles and returns only each item's id, external ids and
     * production year.
     */
    override suspend fun externalIdIndex(session: ServerSession, library: ServerLibrary, offset: Int, limit: Int): ServerPage<ServerIndexEntry> {
        val page = decode<ItemsDto>(get(session, "Users/${session.userId}/Items", titleQuery(library) + mapOf(
            "Fields" to "ProviderIds,ProductionYear",
            "StartIndex" to offset.toString(),
            "Limit" to limit.toString(),
        )))
        return ServerPage(
            page.items.map { ServerIndexEntry(it.id, it.providerIds.toExternalIds(), it.productionYear) },
            page.totalRecordCount ?: page.items.size,
        )
    }

    override suspend fun lookupTitle(session: ServerSession, library: ServerLibrary, query: ServerTitleQuery): List<ServerIndexEntry> {
        // Every kind other than MOVIE searches series; at most 20 matches are returned.
        val type = if (query.kind == ServerMediaKind.MOVIE) "Movie" else "Series"
        return decode<ItemsDto>(get(session, "Users/${session.userId}/Items", mapOf(
            "ParentId" to library.id,
            "Recursive" to "true",
            "IncludeItemTypes" to type,
            "SearchTerm" to query.name,
            "Fields" to "ProviderIds,ProductionYear",
            "Limit" to "20",
        ))).items.map { ServerIndexEntry(it.id, it.providerIds.toExternalIds(), it.productionYear) }
    }

    /**
     * Asks for a single season but still checks both season and episode on each result; no match
     * gives null.
     */
    override suspend fun findEpisode(session: ServerSession, seriesId: String, season: Int, episode: Int): ServerEpisode? =
        decode<ItemsDto>(get(session, "Shows/$seriesId/Episodes", mapOf("UserId" to session.userId, "Season" to season.toString())))
            .items
            .firstOrNull { it.parentIndexNumber == season && it.indexNumber == episode }
            ?.let { ServerEpisode(it.id, it.premiereDate) }

    /**
     * PlaybackInfo is a POST with an empty JSON object, and each media source it returns becomes
     * one candidate.
     */
    override suspend fun playbackCandidates(session: ServerSession, connectionId: String, itemId: String): List<ServerCandidate> {
        val info = decode<PlaybackInfoDto>(
            send(base(session), session.accessToken, "Items/$itemId/PlaybackInfo", mapOf("UserId" to session.userId), "POST", "{}"),
        )
        // The stream url asks for the stored file (static=true) and carries the token as api_key,
        // so the url holds its own authentication.
        return info.mediaSources.map { source ->
            val url = base(session).newBuilder()
                .addPathSegments("Videos/$itemId/stream")
                .addQueryParameter("static", "true")
                .addQueryParameter("MediaSourceId", source.id)
                .addQueryParameter("api_key", session.accessToken)
                .build()
                .toString()
            // The description joins container and bitrate in kbps, so "mkv" and 8,000,000 give
            // "mkv · 8000 kbps"; it is null when both are missing. The filename is cut after the
            // last / or \.
            ServerCandidate(
                target = ServerPlaybackTarget(connectionId, itemId, source.id, url),
                title = source.name ?: displayName,
                description = listOfNotNull(source.container, source.bitrate?.let { "${it / 1000} kbps" }).joinToString(" · ").ifEmpty { null },
                filename = source.path?.substringAfterLast('/')?.substringAfterLast('\\'),
                sizeBytes = source.size,
            )
        }
    }

    override suspend fun setPlayed(session: ServerSession, itemId: String, played: Boolean) {
        // POST with an empty JSON body marks the item played and DELETE without a body unmarks it;
        // OkHttp requires a body for POST.
        send(base(session), session.accessToken, "Users/${session.userId}/PlayedItems/$itemId", method = if (played) "POST" else "DELETE", body = if (played) "{}" else null)
    }

    override suspend fun reportPlayback(session: ServerSession, target: ServerPlaybackTarget, event: ServerPlaybackEvent, positionMs: Long) {
        // Start, progress and stop each go to their own path with the same body.
        val path = when (event) {
            ServerPlaybackEvent.START -> "Sessions/Playing"
            ServerPlaybackEvent.PROGRESS -> "Sessions/Playing/Progress"
            ServerPlaybackEvent.STOP -> "Sessions/Playing/Stopped"
        }
        val body = buildJsonObject {
            put("ItemId", target.itemId)
            // MediaSourceId is sent only when the target has one.
            target.mediaSourceId?.let { put("MediaSourceId", it) }
            // Milliseconds become ticks, so 90,000 ms → 900,000,000.
            put("PositionTicks", positionMs * TICKS_PER_MS)
            put("CanSeek", true)
        }
        send(base(session), session.accessToken, path, method = "POST", body = body.toString())
    }

    /**
     * Combines resume items with the most recently played movies and episodes, each list capped at
     * limit.
     */
    override suspend fun userStates(session: ServerSession, connectionId: String, limit: Int): List<ServerUserState> {
        val resume = decode<ItemsDto>(get(session, "Users/${session.userId}/Items/Resume", mapOf(
            "MediaTypes" to "Video",
            "Limit" to limit.toString(),
        ))).items
        val played = decode<ItemsDto>(get(session, "Users/${session.userId}/Items", mapOf(
            "Recursive" to "true",
            "IncludeItemTypes" to "Movie,Episode",
            "Filters" to "IsPlayed",
            "SortBy" to "DatePlayed",
            "SortOrder" to "Descending",
            "Limit" to limit.toString(),
        ))).items
        // distinctBy keeps the first copy, so an item in both lists keeps its resume data; items
        // without UserData are dropped.
        return (resume + played).distinctBy { it.id }.mapNotNull { item -> item.userData?.let { item.toUserState(connectionId, it) } }
    }

    /** True for a version at least [minimumVersion] (numeric parts compared in turn); unknown passes. */
    internal fun isSupported(version: String?): Boolean {
        // A null version passes. Each part keeps its leading digits, and a part with none counts
        // as 0, so "10.8.13-beta" → 10, 8, 13.
        val have = version?.split('.')?.map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 } ?: return true
        val need = minimumVersion.split('.').map { it.toIntOrNull() ?: 0 }
        // Missing parts count as 0, so "4.7" equals "4.7.0"; the first differing part decides, and
        // 10.7.9 against 10.8.0 fails at 7 < 8.
        for (i in 0 until maxOf(have.size, need.size)) {
            val a = have.getOrElse(i) { 0 }
            val b = need.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        // When every part is equal the version is exactly the minimum and passes.
        return true
    }

    /**
     * Shared filters for listing a library: recursive inside it, limited to the item types of its
     * kind, with the standard FIELDS.
     */
    private fun titleQuery(library: ServerLibrary): Map<String, String> = mapOf(
        "ParentId" to library.id,
        "Recursive" to "true",
        "IncludeItemTypes" to when (library.kind) {
            ServerMediaKind.MOVIE -> "Movie"
            ServerMediaKind.SERIES -> "Series"
            ServerMediaKind.COLLECTION -> "BoxSet"
            ServerMediaKind.MIXED -> "Movie,Series"
        },
        "Fields" to FIELDS,
    )

    /**
     * A stored base url that cannot be parsed fails as NOT_FOUND, as it does at sign-in.
     */
    private fun base(session: ServerSession): HttpUrl =
        session.baseUrl.toHttpUrlOrNull() ?: throw ServerException(ServerFailure.NOT_FOUND)

    private suspend fun get(session: ServerSession, path: String, query: Map<String, String> = emptyMap()): String =
        send(base(session), session.accessToken, path, query)

    private suspend fun send(
        base: HttpUrl,
        token: String?,
        path: String,
        query: Map<String, String> = emptyMap(),
        method: String = "GET",
        body: String? = null,
    ): String {
        // addPathSegments splits on / and encodes each segment; query pairs are added in the map's
        // order.
        val url = base.newBuilder().addPathSegments(path).apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        // The authorization header is always sent; X-Emby-Token is added only once there is a
        // token.
        val request = Request.Builder()
            .url(url)
            .header("X-Emby-Authorization", authorization(token))
            .apply { token?.let { header("X-Emby-Token", it) } }
            .header("Accept", "application/json")
            .method(method, body?.toRequestBody(JSON))
            .build()
        // Any IOException during the call becomes UNREACHABLE with the exception's message.
        val response = try {
            http.newCall(request).await()
        } catch (e: IOException) {
            throw ServerException(ServerFailure.UNREACHABLE, e.message)
        }
        // use closes the response on every path, including those that throw.
        return response.use {
            // A 2xx code returns the body text. 401, 403 and 404 get their own failures, and any
            // other code is FAILED with the code in the message.
            when (it.code) {
                in 200..299 -> it.body?.string().orEmpty()
                401 -> throw ServerException(ServerFailure.AUTH_REQUIRED)
                403 -> throw ServerException(ServerFailure.FORBIDDEN)
                404 -> throw ServerException(ServerFailure.NOT_FOUND)
                else -> throw ServerException(ServerFailure.FAILED, "HTTP ${it.code}")
            }
        }
    }

    /**
     * Builds the MediaBrowser header value. Double quotes in the device name become apostrophes so
     * they cannot end the quoted field early. clientId is invoked for every request.
     */
    private fun authorization(token: String?): String = buildString {
        append("MediaBrowser Client=\"Sysalin\", Device=\"").append(identity.deviceName.replace("\"", "'"))
        append("\", DeviceId=\"").append(identity.clientId()).append("\", Version=\"").append(identity.version).append('"')
        token?.let { append(", Token=\"").append(it).append('"') }
    }

    /**
     * Either kind of parse failure maps to INCOMPLETE, so callers see one failure for a malformed
     * body.
     */
    private inline fun <reified T> decode(body: String): T = try {
        json.decodeFromString<T>(body)
    } catch (e: SerializationException) {
        throw ServerException(ServerFailure.INCOMPLETE, e.message)
    } catch (e: IllegalArgumentException) {
        throw ServerException(ServerFailure.INCOMPLETE, e.message)
    }

    /**
     * A null tag gives no url; otherwise the tag is passed as a query parameter.
     */
    private fun imageUrl(session: ServerSession, itemId: String, type: String, tag: String?): String? {
        tag ?: return null
        return base(session).newBuilder().addPathSegments("Items/$itemId/Images/$type").addQueryParameter("tag", tag).build().toString()
    }

    /**
     * Episode and every other type map to null, which callers treat as a dropped item or a
     * failure.
     */
    private fun ItemDto.kind(): ServerMediaKind? = when (type) {
        "Movie" -> ServerMediaKind.MOVIE
        "Series" -> ServerMediaKind.SERIES
        "BoxSet" -> ServerMediaKind.COLLECTION
        else -> null
    }

    /**
     * Items whose type has no kind are dropped rather than failing the whole list.
     */
    private fun ItemDto.toCatalogItem(session: ServerSession): ServerCatalogItem? {
        val kind = kind() ?: return null
        return ServerCatalogItem(
            itemId = id,
            kind = kind,
            name = name.orEmpty(),
            year = productionYear,
            overview = overview,
            posterUrl = imageUrl(session, id, "Primary", imageTags?.primary),
            backdropUrl = backdropImageTags?.firstOrNull()?.let { imageUrl(session, id, "Backdrop", it) },
            ids = providerIds.toExternalIds(),
        )
    }

    /**
     * Played is true only when the server says true. Position is ticks ÷ 10,000, so 36,000,000,000
     * → 3,600,000 ms. An unparseable LastPlayedDate gives null. Series fields are filled only for
     * Episode items.
     */
    private fun ItemDto.toUserState(connectionId: String, data: UserDataDto): ServerUserState = ServerUserState(
        connectionId = connectionId,
        itemId = id,
        played = data.played == true,
        positionMs = (data.playbackPositionTicks ?: 0L) / TICKS_PER_MS,
        durationMs = runTimeTicks?.let { it / TICKS_PER_MS },
        lastPlayedMs = data.lastPlayedDate?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() },
        name = name,
        seriesId = seriesId.takeIf { type == "Episode" },
        seriesName = seriesName.takeIf { type == "Episode" },
        season = parentIndexNumber.takeIf { type == "Episode" },
        episode = indexNumber.takeIf { type == "Episode" },
    )

    private fun Map<String, String>?.toExternalIds(): TrackingExternalIds {
        // Provider keys are lowercased so any casing matches. An IMDb id is trimmed, lowercased
        // and kept only with a tt prefix (" TT123 " → "tt123"). A TMDb id must be numeric, and a
        // blank TVDb id is dropped.
        val ids = this.orEmpty().mapKeys { it.key.lowercase() }
        return TrackingExternalIds(
            imdb = ids["imdb"]?.trim()?.lowercase()?.takeIf { it.startsWith("tt") },
            tmdb = ids["tmdb"]?.trim()?.toLongOrNull(),
            tvdb = ids["tvdb"]?.trim()?.takeIf { it.isNotEmpty() },
        )
    }

    @Serializable
    private class PublicInfoDto(
        @SerialName("Version") val version: String? = null,
        @SerialName("ServerName") val serverName: String? = null,
        @SerialName("Id") val id: String? = null,
    )

    @Serializable
    private class AuthDto(
        @SerialName("AccessToken") val accessToken: String? = null,
        @SerialName("ServerId") val serverId: String? = null,
        @SerialName("User") val user: UserDto? = null,
    )

    @Serializable
    private class UserDto(@SerialName("Id") val id: String? = null, @SerialName("Name") val name: String? = null)

    /**
     * The defaults let a response missing Items or TotalRecordCount still decode.
     */
    @Serializable
    private class ItemsDto(
        @SerialName("Items") val items: List<ItemDto> = emptyList(),
        @SerialName("TotalRecordCount") val totalRecordCount: Int? = null,
    )

    /**
     * Id has no default, so an item without one fails the whole decode as INCOMPLETE.
     */
    @Serializable
    private class ItemDto(
        @SerialName("Id") val id: String,
        @SerialName("Name") val name: String? = null,
        @SerialName("Type") val type: String? = null,
        @SerialName("CollectionType") val collectionType: String? = null,
        @SerialName("ProductionYear") val productionYear: Int? = null,
        @SerialName("Overview") val overview: String? = null,
        @SerialName("PremiereDate") val premiereDate: String? = null,
        @SerialName("RunTimeTicks") val runTimeTicks: Long? = null,
        @SerialName("IndexNumber") val indexNumber: Int? = null,
        @SerialName("ParentIndexNumber") val parentIndexNumber: Int? = null,
        @SerialName("SeriesId") val seriesId: String? = null,
        @SerialName("SeriesName") val seriesName: String? = null,
        @SerialName("Genres") val genres: List<String>? = null,
        @SerialName("ProviderIds") val providerIds: Map<String, String>? = null,
        @SerialName("ImageTags") val imageTags: ImageTagsDto? = null,
        @SerialName("BackdropImageTags") val backdropImageTags: List<String>? = null,
        @SerialName("UserData") val userData: UserDataDto? = null,
    )

    @Serializable
    private class ImageTagsDto(@SerialName("Primary") val primary: String? = null, @SerialName("Logo") val logo: String? = null)

    @Serializable
    private class UserDataDto(
        @SerialName("Played") val played: Boolean? = null,
        @SerialName("PlaybackPositionTicks") val playbackPositionTicks: Long? = null,
        @SerialName("LastPlayedDate") val lastPlayedDate: String? = null,
    )

    @Serializable
    private class PlaybackInfoDto(@SerialName("MediaSources") val mediaSources: List<MediaSourceDto> = emptyList())

    /**
     * Id is required here as well, while the other fields are optional.
     */
    @Serializable
    private class MediaSourceDto(
        @SerialName("Id") val id: String,
        @SerialName("Name") val name: String? = null,
        @SerialName("Path") val path: String? = null,
        @SerialName("Container") val container: String? = null,
        @SerialName("Size") val size: Long? = null,
        @SerialName("Bitrate") val bitrate: Long? = null,
    )

    private companion object {
        // Fields asked for on titles so that ids, year, overview and genres are included.
        const val FIELDS = "ProviderIds,ProductionYear,Overview,Genres"
        // One tick is 100 ns, so there are 10,000 per millisecond.
        const val TICKS_PER_MS = 10_000L
        val JSON = "application/json; charset=utf-8".toMediaType()
        // ignoreUnknownKeys tolerates extra server fields. coerceInputValues turns a null for a
        // non-null field with a default into that default, so "Items": null → an empty list.
        val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    }
}
