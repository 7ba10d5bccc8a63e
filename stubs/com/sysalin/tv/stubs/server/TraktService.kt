// Stand-in for the Trakt API v2, mounted at <url>/trakt (the app's "trakt" service): device-code
// sign-in (a plain stand-in: the code is approved by opening its verification URL, <url>/trakt/activate
// ?code=<user code>, and the poll then hands out tokens for the one account "viewer"), token refresh
// and revoke, and what TraktApi calls on that account: playback progress, scrobble, watched history,
// watchlist, lists (data/catalog.json "lists"; the account creates and edits its own), seasons, search by id, related titles and comments,
// over the titles of data/catalog.json. Trakt ids of titles are their TMDB ids; the account's rows
// are kept in memory. DeviceSignIn, at the end, is the device-code sign-in MDBList shares.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class TraktService(private val catalogue: Catalogue) : LocalService {
    /** A watch of a movie (season null) or an episode of the show [imdb]. */
    private data class Watch(val imdb: String, val season: Int?, val episode: Int?, val at: Instant)

    private class Playback(val id: Long, val imdb: String, val season: Int?, val episode: Int?, var progress: Double, var pausedAt: Instant)

    private val signIn = DeviceSignIn(MOUNT, USERNAME)

    /** The verification pages of the sign-ins that wait. */
    fun pendingSignIns(): List<String> = signIn.pendingPages()
    private val history = java.util.concurrent.CopyOnWriteArrayList<Watch>()
    private val watchlist = ConcurrentHashMap<String, Instant>()
    private val playbacks = ConcurrentHashMap<Long, Playback>()
    private val nextId = AtomicLong(1)
    private val lists = java.util.concurrent.CopyOnWriteArrayList(catalogue.data["lists"]!!.jsonArray.map { it.jsonObject })

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        val body = if (request.body.isNotBlank()) Json.parseToJsonElement(request.body).jsonObject else JsonObject(emptyMap())
        // Trakt requires the trakt-api-key and trakt-api-version headers on every call, but this
        // stub checks neither. Only the calls wrapped in signIn.authorized look at the bearer
        // token; seasons, search, related and comments answer anyone.
        return when (request.method) {
            "POST" -> when (request.path) {
                "/oauth/device/code" -> signIn.deviceCode(request)
                "/oauth/device/token" -> signIn.deviceToken(body.string("code"))
                "/oauth/token" -> signIn.refresh(body.string("refresh_token"))
                "/oauth/revoke" -> signIn.revoke(body.string("token"))
                "/sync/history" -> signIn.authorized(request) { sync(body, add = true) { imdb, s, e, at -> history += Watch(imdb, s, e, at) } }
                "/sync/history/remove" -> signIn.authorized(request) {
                    sync(body, add = false) { imdb, s, e, _ -> history.removeIf { it.imdb == imdb && it.season == s && it.episode == e } }
                }
                "/sync/watchlist" -> signIn.authorized(request) { sync(body, add = true, whole = true) { imdb, _, _, at -> watchlist[imdb] = at } }
                "/sync/watchlist/remove" -> signIn.authorized(request) { sync(body, add = false, whole = true) { imdb, _, _, _ -> watchlist.remove(imdb) } }
                else -> when {
                    p.size == 2 && p[0] == "scrobble" -> signIn.authorized(request) { scrobble(p[1], body) }
                    p.size == 3 && p[0] == "users" && p[2] == "lists" -> signIn.authorized(request) { saveList(p[1], null, body) }
                    else -> null
                }
            }
            "PUT" -> if (p.size == 4 && p[0] == "users" && p[2] == "lists") signIn.authorized(request) { saveList(p[1], p[3], body) } else null
            "DELETE" -> if (p.size == 3 && p[0] == "sync" && p[1] == "playback") {
                signIn.authorized(request) {
                    if (playbacks.remove(p[2].toLongOrNull()) != null) NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, "application/json", "")
                    else failure(Status.NOT_FOUND)
                }
            } else {
                null
            }
            "GET" -> when {
                request.path == "/activate" -> signIn.activate(request.query["code"])
                request.path == "/users/me" -> signIn.authorized(request) { ok(user()) }
                p.size == 3 && p[0] == "sync" && p[1] == "playback" -> signIn.authorized(request) { ok(JsonArray(playbackRows(p[2]))) }
                p.size == 3 && p[0] == "sync" && p[1] == "watched" -> signIn.authorized(request) { ok(JsonArray(watched(p[2]))) }
                p.size == 3 && p[0] == "sync" && p[1] == "watchlist" -> signIn.authorized(request) { ok(JsonArray(watchlistRows(p[2]))) }
                p.size == 3 && p[0] == "shows" && p[2] == "seasons" -> title(p[1])?.takeIf(catalogue::isSeries)?.let { ok(seasons(it)) } ?: failure(Status.NOT_FOUND)
                p.size == 3 && p[0] == "search" -> ok(JsonArray(search(p[1], p[2], request.query["type"])))
                p.size == 3 && p[0] in KINDS && p[2] == "related" -> title(p[1])?.let { ok(JsonArray(related(it, request.query["limit"]?.toIntOrNull() ?: 10))) } ?: failure(Status.NOT_FOUND)
                // Any known title answers an empty comment array, where Trakt gives the title's
                // real comments.
                p.size >= 3 && p[0] in KINDS && p[2] == "comments" -> title(p[1])?.let { ok(JsonArray(emptyList())) } ?: failure(Status.NOT_FOUND)
                p.size >= 3 && p[0] == "users" && p[2] == "lists" -> listsOf(request, p)
                else -> null
            }
            else -> null
        }
    }

    private fun user() = buildJsonObject {
        put("username", USERNAME)
        put("name", "Sysalin Viewer")
        put("ids", buildJsonObject { put("slug", USERNAME) })
    }

    // --- titles ---

    private fun slug(t: JsonObject) = t.string("name")!!.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    /** A title by Trakt id, slug or IMDb id, as paths name it. */
    private fun title(id: String) = catalogue.titles.firstOrNull { it.string("id") == id || slug(it) == id || it.int("tmdb_id").toString() == id }

    private fun ids(t: JsonObject) = buildJsonObject {
        put("trakt", t.int("tmdb_id"))
        put("slug", slug(t))
        put("imdb", t.string("id"))
        put("tmdb", t.int("tmdb_id"))
        t.int("tvdb_id")?.let { put("tvdb", it) }
    }

    private fun media(t: JsonObject) = buildJsonObject {
        put("title", t.string("name"))
        put("year", t.int("year"))
        put("ids", ids(t))
    }

    /**
     * Trakt gives episodes their own ids; this stub builds them from the show's TMDB id instead.
     * For example, show 1399, season 2, episode 5 gives 1399 * 1000 + 200 + 5 = 1399205, and
     * episodeOf takes it apart again.
     */
    private fun episodeTraktId(t: JsonObject, season: Int, number: Int) = t.int("tmdb_id")!! * 1000 + season * 100 + number

    private fun episode(t: JsonObject, season: Int, number: Int): JsonObject? {
        val e = catalogue.episodes(t).firstOrNull { it.season == season && it.number == number } ?: return null
        return buildJsonObject {
            put("season", season)
            put("number", number)
            put("title", e.name)
            put("ids", buildJsonObject { put("trakt", episodeTraktId(t, season, number)) })
            put("first_aired", "${e.aired}T00:00:00.000Z")
        }
    }

    /** The title a sync or scrobble item's ids name: IMDb, TMDB, Trakt id, slug or TVDB id. */
    private fun titleOf(ids: JsonElement?): JsonObject? {
        val o = ids as? JsonObject ?: return null
        return o.string("imdb")?.let(catalogue::byImdb)
            ?: catalogue.byTmdb(o.int("tmdb") ?: o.int("trakt"))
            ?: o.string("slug")?.let(::title)
            ?: catalogue.byTvdb(o.int("tvdb"))
    }

    /** An episode by its Trakt id: (show, season, number). */
    private fun episodeOf(ids: JsonElement?): Triple<JsonObject, Int, Int>? {
        val id = (ids as? JsonObject)?.int("trakt") ?: return null
        // This reverses episodeTraktId. For example, 1399205 / 1000 = 1399 (the show), 1399205 %
        // 1000 / 100 = 2 (the season) and 1399205 % 100 = 5 (the episode).
        val t = catalogue.byTmdb(id / 1000, series = true) ?: return null
        return Triple(t, id % 1000 / 100, id % 100).takeIf { (show, s, n) -> episode(show, s, n) != null }
    }

    private fun seasons(t: JsonObject) = JsonArray(
        catalogue.episodes(t).groupBy { it.season }.map { (season, eps) ->
            buildJsonObject {
                put("number", season)
                // Season ids follow the same made-up scheme, not Trakt's. For example, show 1399,
                // season 2 gives 1399 * 100 + 2 = 139902.
                put("ids", buildJsonObject { put("trakt", t.int("tmdb_id")!! * 100 + season) })
                put("episodes", JsonArray(eps.mapNotNull { episode(t, season, it.number) }))
            }
        },
    )

    private fun search(idType: String, id: String, type: String?): List<JsonObject> {
        val t = when (idType) {
            "imdb" -> catalogue.byImdb(id)
            "tmdb", "trakt" -> catalogue.byTmdb(id.toIntOrNull())
            "tvdb" -> catalogue.byTvdb(id.toIntOrNull())
            else -> null
        } ?: return emptyList()
        val kind = if (catalogue.isSeries(t)) "show" else "movie"
        if (type != null && kind !in type.split(',')) return emptyList()
        return listOf(buildJsonObject { put("type", kind); put(kind, media(t)) })
    }

    /** Titles of the same kind sharing most genres with [t]. */
    private fun related(t: JsonObject, limit: Int): List<JsonObject> {
        val genres = catalogue.names(t, "genres").toSet()
        return catalogue.titles
            .filter { it !== t && catalogue.isSeries(it) == catalogue.isSeries(t) }
            .map { it to catalogue.names(it, "genres").count(genres::contains) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .take(limit)
            .map { media(it.first) }
    }

    // --- the account's rows ---

    /**
     * Applies a sync body: movies, shows (whole, or the episodes of the seasons given) and episodes
     * (by Trakt id). [whole] marks titles rather than episodes (the watchlist).
     */
    private fun sync(body: JsonObject, add: Boolean, whole: Boolean = false, apply: (String, Int?, Int?, Instant) -> Unit): NanoHTTPD.Response {
        var movies = 0
        var shows = 0
        var episodes = 0
        val notFound = mutableListOf<JsonElement>()
        fun at(o: JsonObject) = o.string("watched_at")?.let(Instant::parse) ?: Instant.now()
        body["movies"]?.jsonArray?.forEach { item ->
            val t = titleOf(item.jsonObject["ids"])?.takeIf { !catalogue.isSeries(it) } ?: return@forEach run { notFound += item }
            apply(t.string("id")!!, null, null, at(item.jsonObject)); movies++
        }
        body["shows"]?.jsonArray?.forEach { item ->
            val o = item.jsonObject
            val t = titleOf(o["ids"])?.takeIf(catalogue::isSeries) ?: return@forEach run { notFound += item }
            if (whole) {
                apply(t.string("id")!!, null, null, at(o)); shows++
                return@forEach
            }
            val wanted = o["seasons"]?.jsonArray?.flatMap { s ->
                val number = s.jsonObject.int("season") ?: s.jsonObject.int("number")
                val eps = s.jsonObject["episodes"]?.jsonArray?.map { it.jsonObject }
                catalogue.episodes(t).filter { it.season == number && (eps == null || eps.any { e -> e.int("number") == it.number }) }
                    .map { e -> e to (eps?.firstOrNull { it.int("number") == e.number }?.let(::at) ?: at(o)) }
            } ?: catalogue.episodes(t).map { it to at(o) }
            wanted.forEach { (e, time) -> apply(t.string("id")!!, e.season, e.number, time); episodes++ }
        }
        body["episodes"]?.jsonArray?.forEach { item ->
            val (t, s, n) = episodeOf(item.jsonObject["ids"]) ?: return@forEach run { notFound += item }
            apply(t.string("id")!!, s, n, at(item.jsonObject)); episodes++
        }
        val counts = buildJsonObject {
            put("movies", movies)
            if (whole) put("shows", shows)
            put("episodes", episodes)
        }
        return LocalHttpServer.json(
            buildJsonObject {
                put(if (add) "added" else "deleted", counts)
                // Every item that is not found, shows and episodes included, goes under
                // not_found.movies. Trakt keeps separate arrays for movies, shows, seasons and
                // episodes.
                put("not_found", buildJsonObject { put("movies", JsonArray(notFound)) })
            },
            if (add) Status.CREATED else Status.OK,
        )
    }

    /** start/pause keep the progress as a playback; stop at 80 % or more counts a watch and drops it. */
    private fun scrobble(action: String, body: JsonObject): NanoHTTPD.Response {
        if (action !in setOf("start", "pause", "stop")) return failure(Status.NOT_FOUND)
        val progress = body["progress"]?.jsonPrimitive?.doubleOrNull ?: return failure(UNPROCESSABLE)
        val episodeBody = body["episode"] as? JsonObject
        val (imdb, season, number) = if (episodeBody != null) {
            val show = titleOf((body["show"] as? JsonObject)?.get("ids"))
            val found = if (show != null) Triple(show, episodeBody.int("season"), episodeBody.int("number")) else episodeOf(episodeBody["ids"])
            val (t, s, n) = found ?: return failure(Status.NOT_FOUND)
            if (s == null || n == null || episode(t, s, n) == null) return failure(Status.NOT_FOUND)
            Triple(t.string("id")!!, s, n)
        } else {
            val t = titleOf((body["movie"] as? JsonObject)?.get("ids"))?.takeIf { !catalogue.isSeries(it) } ?: return failure(Status.NOT_FOUND)
            Triple(t.string("id")!!, null, null)
        }
        val now = Instant.now()
        val existing = playbacks.values.firstOrNull { it.imdb == imdb && it.season == season && it.episode == number }
        val id = existing?.id ?: nextId.getAndIncrement()
        // A stop below 80 % keeps or creates the playback and answers with action "stop". Trakt
        // treats such a stop as a pause and answers "pause".
        if (action == "stop" && progress >= WATCHED_PERCENT) {
            existing?.let { playbacks.remove(it.id) }
            history += Watch(imdb, season, number, now)
        } else if (existing != null) {
            existing.progress = progress
            existing.pausedAt = now
        } else {
            playbacks[id] = Playback(id, imdb, season, number, progress, now)
        }
        return LocalHttpServer.json(
            JsonObject(
                body + mapOf(
                    "id" to JsonPrimitive(id),
                    "action" to JsonPrimitive(if (action == "stop" && progress >= WATCHED_PERCENT) "scrobble" else action),
                ),
            ),
            Status.CREATED,
        )
    }

    private fun playbackRows(type: String): List<JsonObject> = playbacks.values.sortedByDescending { it.pausedAt }.mapNotNull { pb ->
        val t = catalogue.byImdb(pb.imdb) ?: return@mapNotNull null
        val isEpisode = pb.season != null
        if ((type == "movies" && isEpisode) || (type == "episodes" && !isEpisode)) return@mapNotNull null
        buildJsonObject {
            put("id", pb.id)
            put("progress", pb.progress)
            put("paused_at", pb.pausedAt.toString())
            put("type", if (isEpisode) "episode" else "movie")
            if (isEpisode) {
                put("episode", episode(t, pb.season!!, pb.episode!!)!!)
                put("show", media(t))
            } else {
                put("movie", media(t))
            }
        }
    }

    private fun watched(type: String): List<JsonObject> = history.groupBy { it.imdb }.mapNotNull { (imdb, watches) ->
        val t = catalogue.byImdb(imdb) ?: return@mapNotNull null
        if (catalogue.isSeries(t) != (type == "shows")) return@mapNotNull null
        buildJsonObject {
            put("plays", watches.size)
            put("last_watched_at", watches.maxOf { it.at }.toString())
            if (catalogue.isSeries(t)) {
                put("show", media(t))
                put(
                    "seasons",
                    JsonArray(
                        watches.groupBy { it.season!! }.toSortedMap().map { (season, ws) ->
                            buildJsonObject {
                                put("number", season)
                                put(
                                    "episodes",
                                    JsonArray(
                                        ws.groupBy { it.episode!! }.toSortedMap().map { (number, plays) ->
                                            buildJsonObject {
                                                put("number", number)
                                                put("plays", plays.size)
                                                put("last_watched_at", plays.maxOf { it.at }.toString())
                                            }
                                        },
                                    ),
                                )
                            }
                        },
                    ),
                )
            } else {
                put("movie", media(t))
            }
        }
    }

    private fun listItem(rank: Int, t: JsonObject, at: Instant) = buildJsonObject {
        val kind = if (catalogue.isSeries(t)) "show" else "movie"
        put("rank", rank)
        put("listed_at", at.toString())
        put("type", kind)
        put(kind, media(t))
    }

    private fun wantsKind(type: String, t: JsonObject) =
        type.split(',').any { it.removeSuffix("s") == if (catalogue.isSeries(t)) "show" else "movie" }

    private fun watchlistRows(type: String) = watchlist.entries.sortedBy { it.value }
        .mapNotNull { (imdb, at) -> catalogue.byImdb(imdb)?.takeIf { wantsKind(type, it) }?.let { it to at } }
        .mapIndexed { index, (t, at) -> listItem(index + 1, t, at) }

    // --- lists ---

    private fun listJson(list: JsonObject) = buildJsonObject {
        put("name", list.string("name"))
        put("description", list.string("description"))
        put("privacy", list.string("privacy"))
        put("ids", buildJsonObject { put("trakt", lists.indexOf(list) + 1); put("slug", list.string("slug")) })
        put("item_count", list["items"]!!.jsonArray.size)
    }

    /** Creates the account's list ([slug] null) or changes its name, description and privacy. */
    private fun saveList(user: String, slug: String?, body: JsonObject): NanoHTTPD.Response {
        if (user != "me" && user != USERNAME) return failure(Status.FORBIDDEN)
        val name = body.string("name")?.takeIf { it.isNotBlank() } ?: return failure(UNPROCESSABLE)
        val old = slug?.let { s -> lists.firstOrNull { it.string("user") == USERNAME && (it.string("slug") == s || (lists.indexOf(it) + 1).toString() == s) } ?: return failure(Status.NOT_FOUND) }
        val list = JsonObject((old ?: buildJsonObject { put("items", JsonArray(emptyList())) }) + buildJsonObject {
            put("user", USERNAME)
            put("slug", old?.string("slug") ?: name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-'))
            put("name", name)
            put("description", body.string("description") ?: old?.string("description"))
            put("privacy", body.string("privacy") ?: old?.string("privacy") ?: "private")
            put("updated", Instant.now().toString())
        })
        if (old == null) lists += list else lists[lists.indexOf(old)] = list
        return LocalHttpServer.json(listJson(list), if (old == null) Status.CREATED else Status.OK)
    }

    /** users/{user}/lists[/{list}[/items[/{type}]]]: "me" is the signed-in account; another's private lists stay hidden. */
    private fun listsOf(request: HttpRequest, p: List<String>): NanoHTTPD.Response {
        val signedIn = signIn.isSignedIn(request)
        val user = if (p[1] == "me") USERNAME.takeIf { signedIn } ?: return failure(Status.UNAUTHORIZED) else p[1]
        val visible = lists.filter { it.string("user") == user && (it.string("privacy") == "public" || (signedIn && user == USERNAME)) }
        if (p.size == 3) return ok(JsonArray(visible.map(::listJson)))
        val list = visible.firstOrNull { it.string("slug") == p[3] || (lists.indexOf(it) + 1).toString() == p[3] } ?: return failure(Status.NOT_FOUND)
        if (p.size == 4) return ok(listJson(list))
        if (p[4] != "items") return failure(Status.NOT_FOUND)
        val type = p.getOrNull(5) ?: "movie,show"
        val items = list["items"]!!.jsonArray.mapNotNull { catalogue.byImdb(it.jsonPrimitive.content) }
            .mapIndexed { index, t -> index + 1 to t }
            .filter { wantsKind(type, it.second) }
        val limit = request.query["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: items.size.coerceAtLeast(1)
        val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val listed = Instant.parse(list.string("updated"))
        return ok(JsonArray(items.drop((page - 1) * limit).take(limit).map { (rank, t) -> listItem(rank, t, listed) })).apply {
            addHeader("X-Pagination-Page", page.toString())
            addHeader("X-Pagination-Limit", limit.toString())
            addHeader("X-Pagination-Page-Count", ((items.size + limit - 1) / limit).coerceAtLeast(1).toString())
            addHeader("X-Pagination-Item-Count", items.size.toString())
        }
    }

    private fun ok(body: JsonElement) = LocalHttpServer.json(body)

    private fun failure(status: NanoHTTPD.Response.IStatus) = LocalHttpServer.error(status, status.description)

    private companion object {
        const val MOUNT = "/trakt"
        const val USERNAME = "viewer"
        const val WATCHED_PERCENT = 80.0
        val KINDS = setOf("movies", "shows")
        val UNPROCESSABLE = status(422, "Unprocessable Entity")
    }
}

internal fun status(code: Int, text: String) = object : NanoHTTPD.Response.IStatus {
    override fun getDescription() = "$code $text"
    override fun getRequestStatus() = code
}

/**
 * OAuth device-code sign-in as Trakt and MDBList run it, a plain stand-in for one account
 * ([username]): POST device/code gives a code, its verification page (<mount>/activate?code=<user
 * code>) approves it, the next device/token poll hands out week-long access and refresh tokens
 * (400 while pending, 404 unknown, 410 expired); refresh rotates them, revoke ends one.
 */
internal class DeviceSignIn(private val mount: String, private val username: String) {
    private class DeviceCode(val userCode: String, val expiresAt: Instant, @Volatile var approved: Boolean = false)

    private val deviceCodes = ConcurrentHashMap<String, DeviceCode>()
    /** Access token to its expiry; refresh token to its access token. */
    private val accessTokens = ConcurrentHashMap<String, Instant>()
    private val refreshTokens = ConcurrentHashMap<String, String>()

    fun deviceCode(request: HttpRequest): NanoHTTPD.Response {
        val userCode = readableCode(8)
        val deviceCode = UUID.randomUUID().toString().replace("-", "")
        deviceCodes[deviceCode] = DeviceCode(userCode, Instant.now().plusSeconds(CODE_SECONDS))
        return LocalHttpServer.json(
            buildJsonObject {
                put("device_code", deviceCode)
                put("user_code", userCode)
                put("verification_url", "${request.origin}$mount/activate")
                put("expires_in", CODE_SECONDS)
                put("interval", 1)
            },
        )
    }

    /** The verification pages (under the mount, with their codes) of the codes that wait for approval. */
    fun pendingPages(): List<String> = deviceCodes.values
        .filter { !it.approved && it.expiresAt.isAfter(Instant.now()) }
        .map { "$mount/activate?code=${it.userCode}" }

    /** The verification page: approves the device code whose user code is given. */
    fun activate(userCode: String?): NanoHTTPD.Response {
        val code = deviceCodes.values.firstOrNull { it.userCode.equals(userCode?.trim(), ignoreCase = true) && it.expiresAt.isAfter(Instant.now()) }
            ?: return LocalHttpServer.error(Status.NOT_FOUND, "unknown or expired code")
        code.approved = true
        return LocalHttpServer.text("Signed in as $username. You can go back to the TV.")
    }

    /**
     * Only the device code is read. The client_id and client_secret that Trakt also requires for
     * this poll are ignored, so any caller holding the code gets tokens.
     */
    fun deviceToken(deviceCode: String?): NanoHTTPD.Response {
        val code = deviceCode?.let(deviceCodes::get) ?: return failure(Status.NOT_FOUND)
        if (code.expiresAt.isBefore(Instant.now())) return failure(GONE)
        if (!code.approved) return failure(Status.BAD_REQUEST)
        // The code is dropped once tokens are handed out, so a second poll with it gets 404. Trakt
        // answers 409 for a code that has already been used.
        deviceCodes.remove(deviceCode)
        return LocalHttpServer.json(tokens())
    }

    /**
     * Trakt's refresh also needs client_id, client_secret, redirect_uri and grant_type; this stub
     * takes the refresh token alone. The old access token stops working here because it is removed
     * from accessTokens.
     */
    fun refresh(refreshToken: String?): NanoHTTPD.Response {
        val access = refreshToken?.let(refreshTokens::remove) ?: return failure(Status.UNAUTHORIZED)
        accessTokens.remove(access)
        return LocalHttpServer.json(tokens())
    }

    fun revoke(token: String?): NanoHTTPD.Response {
        token?.let(accessTokens::remove)
        return LocalHttpServer.json(JsonObject(emptyMap()))
    }

    fun isSignedIn(request: HttpRequest) = request.bearer?.let(accessTokens::get)?.isAfter(Instant.now()) == true

    fun authorized(request: HttpRequest, block: () -> NanoHTTPD.Response): NanoHTTPD.Response =
        if (isSignedIn(request)) block() else failure(Status.UNAUTHORIZED)

    private fun tokens(): JsonObject {
        val access = UUID.randomUUID().toString().replace("-", "")
        val refresh = UUID.randomUUID().toString().replace("-", "")
        val now = Instant.now()
        accessTokens[access] = now.plusSeconds(TOKEN_SECONDS)
        refreshTokens[refresh] = access
        return buildJsonObject {
            put("access_token", access)
            put("refresh_token", refresh)
            put("expires_in", TOKEN_SECONDS)
            put("created_at", now.epochSecond)
            put("token_type", "bearer")
            put("scope", "public")
        }
    }

    private fun failure(status: NanoHTTPD.Response.IStatus) = LocalHttpServer.error(status, status.description)

    private companion object {
        const val CODE_SECONDS = 600L
        const val TOKEN_SECONDS = 7L * 24 * 60 * 60
        val GONE = status(410, "Gone")
    }
}
