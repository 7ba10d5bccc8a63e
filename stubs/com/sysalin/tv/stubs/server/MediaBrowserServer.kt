// Stand-in for a Jellyfin or Emby server (the MediaBrowser REST API they share), mounted at
// <url>/jellyfin and <url>/emby: the address to enter when connecting a media server. What the
// app's MediaBrowserProvider calls: public info, sign-in by name (a plain stand-in for the one
// account of data/catalog.json "media_server"), views (Movies, Shows, Collections), items with
// their filters, paging and search, one item, episodes, resume, playback info, the stream (the
// addon's WAV), images, played marks and playback reports. Each server keeps its user data in memory.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

internal class MediaBrowserServer(
    private val catalogue: Catalogue,
    private val serverName: String,
    private val version: String,
) : LocalService {
    /** One playable item: a movie or an episode ([season] set), or a series or collection. */
    private class Item(val id: String, val type: String, val name: String, val title: JsonObject?, val season: Int? = null, val episode: CatalogEpisode? = null, val parts: List<JsonObject> = emptyList())

    private class UserData(@Volatile var played: Boolean = false, @Volatile var positionTicks: Long = 0, @Volatile var lastPlayed: Instant? = null)

    private val serverId = UUID.nameUUIDFromBytes(serverName.toByteArray()).toString().replace("-", "")
    private val account = catalogue.data["media_server"]!!.jsonObject
    private val userId = UUID.nameUUIDFromBytes(account.string("username")!!.toByteArray()).toString().replace("-", "")
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val userData = ConcurrentHashMap<String, UserData>()

    private val items: List<Item> = catalogue.titles.flatMap { t ->
        val id = t.string("id")!!
        if (!catalogue.isSeries(t)) {
            listOf(Item(id, "Movie", t.string("name")!!, t))
        } else {
            listOf(Item(id, "Series", t.string("name")!!, t)) +
                catalogue.episodes(t).map { e -> Item("$id-s${e.season}e${e.number}", "Episode", e.name, t, e.season, e) }
        }
    } + catalogue.data["collections"]!!.jsonArray.map { c ->
        val o = c.jsonObject
        Item("boxset-${o.int("id")}", "BoxSet", o.string("name")!!, null, parts = o["parts"]!!.jsonArray.mapNotNull { catalogue.byImdb(it.jsonPrimitive.content) })
    }

    private val views = listOf(
        Triple("view-movies", "Movies", "movies"),
        Triple("view-shows", "Shows", "tvshows"),
        Triple("view-collections", "Collections", "boxsets"),
    )

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        if (request.method == "GET" && request.path == "/System/Info/Public") {
            return ok(buildJsonObject { put("Version", version); put("ServerName", serverName); put("Id", serverId) })
        }
        if (request.method == "POST" && request.path == "/Users/AuthenticateByName") return signIn(request)
        // Images load without a token, as the servers serve them.
        if (request.method == "GET" && p.size == 4 && p[0] == "Items" && p[2] == "Images") return image(p[1], p[3])
        // The token is read only from the X-Emby-Token header or the api_key query, whereas
        // Jellyfin also accepts it in an Authorization header of the MediaBrowser scheme with a
        // Token field.
        val token = request.headers["x-emby-token"] ?: request.query["api_key"]
        if (token == null || token !in tokens) return failure(Status.UNAUTHORIZED)
        if (p.size >= 2 && p[0] == "Users" && p[1] != userId) return failure(Status.NOT_FOUND)
        return when {
            request.method == "GET" && p.size == 3 && p[0] == "Users" && p[2] == "Views" -> ok(page(views.map { (id, name, type) -> buildJsonObject { put("Id", id); put("Name", name); put("CollectionType", type); put("Type", "CollectionFolder") } }, null))
            request.method == "GET" && p.size == 4 && p[0] == "Users" && p[2] == "Items" && p[3] == "Resume" -> {
                val resumed = items.filter { data(it.id)?.let { d -> !d.played && d.positionTicks > 0 } == true && it.type in setOf("Movie", "Episode") }
                    .sortedByDescending { data(it.id)!!.lastPlayed }
                ok(page(resumed.map(::json), request.query["Limit"]?.toIntOrNull()))
            }
            request.method == "GET" && p.size == 3 && p[0] == "Users" && p[2] == "Items" -> ok(query(request.query))
            request.method == "GET" && p.size == 4 && p[0] == "Users" && p[2] == "Items" -> items.firstOrNull { it.id == p[3] }?.let { ok(json(it)) } ?: failure(Status.NOT_FOUND)
            request.method == "GET" && p.size == 3 && p[0] == "Shows" && p[2] == "Episodes" -> {
                val season = request.query["Season"]?.toIntOrNull()
                items.firstOrNull { it.id == p[1] && it.type == "Series" } ?: return failure(Status.NOT_FOUND)
                ok(page(items.filter { it.type == "Episode" && it.title!!.string("id") == p[1] && (season == null || it.season == season) }.map(::json), null))
            }
            request.method == "POST" && p.size == 3 && p[0] == "Items" && p[2] == "PlaybackInfo" -> items.firstOrNull { it.id == p[1] && it.type in setOf("Movie", "Episode") }
                ?.let { ok(buildJsonObject { put("MediaSources", JsonArray(listOf(source(it)))) }) } ?: failure(Status.NOT_FOUND)
            request.method == "GET" && p.size == 3 && p[0] == "Videos" && p[2] == "stream" -> stream(p[1], request.origin)
            p.size == 4 && p[0] == "Users" && p[2] == "PlayedItems" -> items.firstOrNull { it.id == p[3] }?.let { item ->
                val d = userData.getOrPut(item.id) { UserData() }
                // Every method other than POST unmarks the item here, whereas the servers unmark
                // only on DELETE of this path.
                d.played = request.method == "POST"
                d.positionTicks = 0
                if (d.played) d.lastPlayed = Instant.now()
                ok(userDataJson(item))
            } ?: failure(Status.NOT_FOUND)
            request.method == "POST" && p[0] == "Sessions" && p.getOrNull(1) == "Playing" -> report(request, p.getOrNull(2))
            else -> null
        }
    }

    private fun signIn(request: HttpRequest): NanoHTTPD.Response {
        val body = Json.parseToJsonElement(request.body).jsonObject
        if (!body.string("Username").equals(account.string("username"), ignoreCase = true) || body.string("Pw") != account.string("password")) {
            return failure(Status.UNAUTHORIZED)
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens += token
        return ok(
            buildJsonObject {
                put("AccessToken", token)
                put("ServerId", serverId)
                put("User", buildJsonObject { put("Id", userId); put("Name", account.string("username")) })
            },
        )
    }

    private fun data(id: String) = userData[id]

    private fun runTicks(item: Item) = item.title?.let { catalogue.runtimeMinutes(it) * 60L * 10_000_000 }

    private fun json(item: Item) = buildJsonObject {
        val t = item.title
        put("Id", item.id)
        put("Name", item.name)
        put("Type", item.type)
        t?.let { put("ProductionYear", item.episode?.aired?.year ?: it.int("year")) }
        put("Overview", if (item.episode != null) "${t!!.string("name")}, season ${item.season}: ${item.name}." else t?.string("description"))
        t?.let { put("PremiereDate", "${item.episode?.aired ?: catalogue.released(it)}T00:00:00.0000000Z") }
        if (item.type != "Series" && item.type != "BoxSet") runTicks(item)?.let { put("RunTimeTicks", it) }
        item.episode?.let {
            put("IndexNumber", it.number)
            put("ParentIndexNumber", it.season)
            put("SeriesId", t!!.string("id"))
            put("SeriesName", t.string("name"))
        }
        t?.let { put("Genres", it["genres"]!!) }
        if (item.episode == null && t != null) {
            put(
                "ProviderIds",
                buildJsonObject {
                    put("Imdb", t.string("id"))
                    put("Tmdb", t.int("tmdb_id").toString())
                    t.int("tvdb_id")?.let { put("Tvdb", it.toString()) }
                },
            )
        }
        put("ImageTags", buildJsonObject { put("Primary", item.id.hashCode().toUInt().toString(16)); if (item.episode == null) put("Logo", "logo") })
        put("BackdropImageTags", JsonArray(listOf(JsonPrimitive("backdrop"))))
        put("UserData", userDataJson(item))
    }

    private fun userDataJson(item: Item) = buildJsonObject {
        val d = data(item.id)
        put("Played", d?.played == true)
        put("PlaybackPositionTicks", d?.positionTicks ?: 0L)
        d?.lastPlayed?.let { put("LastPlayedDate", it.toString()) }
    }

    private fun page(rows: List<JsonObject>, limit: Int?, start: Int = 0, total: Int = rows.size) = buildJsonObject {
        put("Items", JsonArray(rows.drop(start).let { if (limit != null) it.take(limit) else it }))
        put("TotalRecordCount", total)
        put("StartIndex", start)
    }

    /** Users/{id}/Items: ParentId (a view or a collection), IncludeItemTypes, SearchTerm, Filters=IsPlayed, SortBy, StartIndex, Limit. */
    private fun query(q: Map<String, String>): JsonObject {
        val types = q["IncludeItemTypes"]?.split(',')?.toSet()
        val words = q["SearchTerm"]?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
        val parent = q["ParentId"]
        var found = items.filter { item ->
            (types == null || item.type in types) &&
                when (parent) {
                    null -> true
                    "view-movies" -> item.type == "Movie"
                    "view-shows" -> item.type == "Series"
                    "view-collections" -> item.type == "BoxSet"
                    else -> items.firstOrNull { it.id == parent }?.parts?.any { it.string("id") == item.id } == true
                } &&
                words.all { item.name.lowercase().contains(it) } &&
                (q["Filters"] != "IsPlayed" || data(item.id)?.played == true)
        }
        found = when (q["SortBy"]) {
            "DatePlayed" -> found.sortedBy { data(it.id)?.lastPlayed }
            "SortName" -> found.sortedBy { it.name.removePrefix("The ") }
            else -> found
        }
        if (q["SortOrder"] == "Descending") found = found.reversed()
        val start = q["StartIndex"]?.toIntOrNull() ?: 0
        return page(found.map(::json), q["Limit"]?.toIntOrNull(), start, found.size)
    }

    private fun source(item: Item) = buildJsonObject {
        put("Id", item.id.hashCode().toUInt().toString(16))
        put("Name", item.name)
        put("Path", "/media/${item.id}.wav")
        put("Container", "wav")
        put("Size", CatalogTorrent.FILE_SIZE)
        put("Bitrate", 128_000)
    }

    /** The stream is the addon's WAV of the title or episode: a redirect there. */
    private fun stream(id: String, origin: String): NanoHTTPD.Response {
        val item = items.firstOrNull { it.id == id && it.type in setOf("Movie", "Episode") } ?: return failure(Status.NOT_FOUND)
        val videoId = item.episode?.let { "${item.title!!.string("id")}:${it.season}:${it.number}" } ?: item.id
        return NanoHTTPD.newFixedLengthResponse(Status.REDIRECT, "text/plain", "").apply {
            addHeader("Location", "$origin${StremioAddon.MOUNT}/files/media/${videoId.replace(':', '_')}.wav")
        }
    }

    private fun image(id: String, type: String): NanoHTTPD.Response {
        val item = items.firstOrNull { it.id == id } ?: return failure(Status.NOT_FOUND)
        val rgb = (item.title ?: item.parts.first()).string("color")!!.removePrefix("#").toInt(16)
        // The image size depends only on the type and kind of item, and resize or quality query
        // parameters are ignored, whereas the servers scale images to the requested size.
        val (w, h) = if (type == "Primary" && item.episode == null) 40 to 60 else 64 to 36
        return LocalHttpServer.bytes(MediaFiles.png(w, h, rgb), "image/png")
    }

    /** Start, Progress and Stopped move the position; stopping at 90 % or more marks the item played. */
    private fun report(request: HttpRequest, kind: String?): NanoHTTPD.Response {
        val body = Json.parseToJsonElement(request.body).jsonObject
        val item = items.firstOrNull { it.id == body.string("ItemId") } ?: return failure(Status.NOT_FOUND)
        val position = body["PositionTicks"]?.jsonPrimitive?.longOrNull ?: 0L
        val d = userData.getOrPut(item.id) { UserData() }
        d.lastPlayed = Instant.now()
        val total = runTicks(item) ?: Long.MAX_VALUE
        if (kind == "Stopped" && position >= total * 9 / 10) {
            d.played = true
            d.positionTicks = 0
        } else if (kind in setOf(null, "Progress", "Stopped")) {
            d.positionTicks = position
        }
        return NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, "application/json", "")
    }

    private fun ok(body: kotlinx.serialization.json.JsonElement) = LocalHttpServer.json(body)

    private fun failure(status: NanoHTTPD.Response.IStatus) = LocalHttpServer.error(status, status.description)
}
