// Stand-in for the MDBList API, mounted at <url>/mdblist (the app's "mdblist" service): device-code
// sign-in (DeviceSignIn, approved at <url>/mdblist/activate?code=<user code>) for the one account,
// or any non-blank api key (a plain stand-in, no key is checked); the account (user), ratings of a
// title (the IMDb rating and votes of data/catalog.json), the sync endpoints (last activities, the
// history journal since a time, watched, playback, dropped), history writes, scrobble and clear,
// the account's lists (data/catalog.json "lists" of the user "viewer"; the account creates and edits its
// own) and its watchlist. Rows are kept in memory.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class MdbListService(private val catalogue: Catalogue) : LocalService {
    /** A watch of a movie (season null) or an episode of the show [imdb]. */
    private data class Watch(val imdb: String, val season: Int?, val episode: Int?, val at: Instant)

    private class Journal(val watch: Watch, val removed: Boolean, val actionAt: Instant)

    private class Playback(val id: Long, val imdb: String, val season: Int?, val episode: Int?, var progress: Double, var pausedAt: Instant)

    private val signIn = DeviceSignIn(MOUNT, USERNAME)

    /** The verification pages of the sign-ins that wait. */
    fun pendingSignIns(): List<String> = signIn.pendingPages()
    private val watched = CopyOnWriteArrayList<Watch>()
    private val journal = CopyOnWriteArrayList<Journal>()
    private val playbacks = ConcurrentHashMap<Long, Playback>()
    private val watchlist = ConcurrentHashMap<String, Instant>()
    private val nextId = AtomicLong(1)
    private val lists = CopyOnWriteArrayList(catalogue.data["lists"]!!.jsonArray.map { it.jsonObject }.filter { it.string("user") == USERNAME })
    @Volatile private var watchedAt: Instant? = null
    @Volatile private var playbackAt: Instant? = null

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        val body = if (request.body.isNotBlank()) Json.parseToJsonElement(request.body).jsonObject else JsonObject(emptyMap())
        val keyed = signIn.isSignedIn(request) || !request.query["apikey"].isNullOrBlank()
        return when ("${request.method} ${request.path}") {
            "POST /oauth/device/code" -> signIn.deviceCode(request)
            "POST /oauth/device/token" -> signIn.deviceToken(body.string("code"))
            "POST /oauth/token" -> signIn.refresh(body.string("refresh_token"))
            "GET /activate" -> signIn.activate(request.query["code"])
            "GET /user" -> if (keyed) ok(user()) else failure(Status.UNAUTHORIZED)
            "GET /sync/last_activities" -> signIn.authorized(request) { ok(activities()) }
            "GET /sync/history" -> signIn.authorized(request) { ok(journalSince(request.query["since"]?.let(Instant::parse))) }
            "GET /sync/watched" -> signIn.authorized(request) { ok(watchedRows()) }
            "GET /sync/playback" -> signIn.authorized(request) { ok(JsonArray(playbackRows())) }
            "GET /sync/dropped" -> signIn.authorized(request) { ok(JsonArray(emptyList())) }
            "POST /sync/history" -> signIn.authorized(request) { history(body, add = true) }
            "POST /sync/history/remove" -> signIn.authorized(request) { history(body, add = false) }
            "GET /lists/user" -> signIn.authorized(request) { ok(JsonArray(lists.map(::listJson))) }
            "POST /lists/user/add" -> signIn.authorized(request) { saveList(null, body) }
            "GET /watchlist/items" -> signIn.authorized(request) {
                ok(items(watchlist.entries.sortedBy { it.value }.mapNotNull { catalogue.byImdb(it.key) }))
            }
            "POST /watchlist/items/add" -> signIn.authorized(request) { changeWatchlist(body, add = true) }
            "POST /watchlist/items/remove" -> signIn.authorized(request) { changeWatchlist(body, add = false) }
            else -> when {
                request.method == "POST" && p.size == 2 && p[0] == "scrobble" -> signIn.authorized(request) { scrobble(p[1], body) }
                request.method == "POST" && p.size == 3 && p[0] == "lists" && p[2] == "update" -> signIn.authorized(request) { saveList(p[1], body) }
                request.method == "GET" && p.size == 3 && p[0] == "lists" && p[2] == "items" -> signIn.authorized(request) {
                    lists.firstOrNull { (lists.indexOf(it) + 1).toString() == p[1] }
                        ?.let { list -> ok(items(list["items"]!!.jsonArray.mapNotNull { catalogue.byImdb(it.jsonPrimitive.content) })) }
                        ?: failure(Status.NOT_FOUND)
                }
                request.method == "GET" && p.size == 3 && p[0] in setOf("imdb", "tmdb") && p[1] in setOf("movie", "show") ->
                    if (!keyed) failure(Status.UNAUTHORIZED) else rated(p[0], p[1], p[2])?.let(::ok) ?: failure(Status.NOT_FOUND)
                else -> null
            }
        }
    }

    private fun user() = buildJsonObject {
        put("user_id", USER_ID)
        put("username", USERNAME)
        put("patron_status", "none")
        // The request allowance and the used count are fixed here, so the used count stays 0
        // however many calls are made, while MDBList reports the key's actual usage.
        put("api_requests", 1000)
        put("api_requests_count", 0)
    }

    private fun ids(t: JsonObject) = buildJsonObject {
        put("imdb", t.string("id"))
        put("tmdb", t.int("tmdb_id"))
        t.int("tvdb_id")?.let { put("tvdb", it) }
        // The trakt id repeats the TMDb id here, whereas on MDBList it carries Trakt's own id for
        // the title, which generally differs from the TMDb one.
        put("trakt", t.int("tmdb_id"))
    }

    private fun media(t: JsonObject) = buildJsonObject {
        put("ids", ids(t))
        put("title", t.string("name"))
        put("year", t.int("year"))
    }

    private fun titleOf(item: JsonElement?): JsonObject? {
        val o = (item as? JsonObject)?.get("ids") as? JsonObject ?: return null
        return o.string("imdb")?.let(catalogue::byImdb) ?: catalogue.byTmdb(o.int("tmdb") ?: o.int("trakt")) ?: catalogue.byTvdb(o.int("tvdb"))
    }

    private fun rated(provider: String, type: String, id: String): JsonObject? {
        val t = (if (provider == "imdb") catalogue.byImdb(id) else catalogue.byTmdb(id.toIntOrNull()))
            ?.takeIf { catalogue.isSeries(it) == (type == "show") } ?: return null
        val rating = t.string("imdbRating")!!.toDouble()
        return JsonObject(
            media(t) + buildJsonObject {
                put("type", type)
                // Only the IMDb rating from data/catalog.json is returned, whereas MDBList gathers
                // ratings for a title from several sources.
                put(
                    "ratings",
                    JsonArray(listOf(buildJsonObject { put("source", "imdb"); put("value", rating); put("score", (rating * 10).toInt()); put("votes", t.int("votes")) })),
                )
            },
        )
    }

    // --- sync ---

    private fun activities() = buildJsonObject {
        put("server_time", Instant.now().toString())
        put("watched_at", watchedAt?.toString())
        put("playback_at", playbackAt?.toString())
        put("dropped_at", null as String?)
    }

    private fun journalSince(since: Instant?) = buildJsonObject {
        put(
            "items",
            JsonArray(
                journal.filter { since == null || it.actionAt.isAfter(since) }.mapNotNull { j ->
                    val t = catalogue.byImdb(j.watch.imdb) ?: return@mapNotNull null
                    buildJsonObject {
                        put("type", if (j.watch.season == null) "movie" else "episode")
                        put("action", if (j.removed) "remove" else "add")
                        put("ids", ids(t))
                        put("action_at", j.actionAt.toString())
                        put("watched_at", j.watch.at.toString())
                        j.watch.season?.let { put("season", it) }
                        j.watch.episode?.let { put("episode", it) }
                    }
                },
            ),
        )
        put("full_sync_required", false)
    }

    private fun watchedRows() = buildJsonObject {
        val byTitle = watched.groupBy { it.imdb }.mapNotNull { (imdb, ws) -> catalogue.byImdb(imdb)?.let { it to ws } }
        put(
            "movies",
            JsonArray(byTitle.filter { !catalogue.isSeries(it.first) }.map { (t, ws) -> JsonObject(media(t) + ("last_watched_at" to kotlinx.serialization.json.JsonPrimitive(ws.maxOf { it.at }.toString()))) }),
        )
        put(
            "shows",
            JsonArray(
                byTitle.filter { catalogue.isSeries(it.first) }.map { (t, ws) ->
                    JsonObject(
                        media(t) + ("seasons" to JsonArray(
                            ws.groupBy { it.season!! }.toSortedMap().map { (season, inSeason) ->
                                buildJsonObject {
                                    put("number", season)
                                    put(
                                        "episodes",
                                        JsonArray(
                                            inSeason.groupBy { it.episode!! }.toSortedMap().map { (number, plays) ->
                                                buildJsonObject {
                                                    put("number", number)
                                                    put("title", catalogue.episodes(t).firstOrNull { it.season == season && it.number == number }?.name)
                                                    put("last_watched_at", plays.maxOf { it.at }.toString())
                                                }
                                            },
                                        ),
                                    )
                                }
                            },
                        )),
                    )
                },
            ),
        )
    }

    private fun playbackRows(): List<JsonObject> = playbacks.values.sortedByDescending { it.pausedAt }.mapNotNull { pb ->
        val t = catalogue.byImdb(pb.imdb) ?: return@mapNotNull null
        buildJsonObject {
            put("id", pb.id)
            put("type", if (pb.season == null) "movie" else "episode")
            put("progress", pb.progress)
            put("paused_at", pb.pausedAt.toString())
            put(if (pb.season == null) "movie" else "show", media(t))
            pb.season?.let { put("episode", buildJsonObject { put("season", it); put("number", pb.episode) }) }
        }
    }

    private fun record(w: Watch, removed: Boolean) {
        if (removed) watched.removeIf { it.imdb == w.imdb && (w.season == null || (it.season == w.season && it.episode == w.episode)) } else watched += w
        journal += Journal(w, removed, Instant.now())
        watchedAt = Instant.now()
    }

    /** movies, and shows with the episodes of their seasons (a show without seasons: all of it). */
    private fun history(body: JsonObject, add: Boolean): NanoHTTPD.Response {
        var movies = 0
        var episodes = 0
        val notFound = mutableListOf<JsonElement>()
        fun at(o: JsonObject) = o.string("watched_at")?.let(Instant::parse) ?: Instant.now()
        body["movies"]?.jsonArray?.forEach { item ->
            val t = titleOf(item)?.takeIf { !catalogue.isSeries(it) } ?: return@forEach run { notFound += item }
            record(Watch(t.string("id")!!, null, null, at(item.jsonObject)), removed = !add); movies++
        }
        body["shows"]?.jsonArray?.forEach { item ->
            val o = item.jsonObject
            val t = titleOf(item)?.takeIf(catalogue::isSeries) ?: return@forEach run { notFound += item }
            val chosen = o["seasons"]?.jsonArray?.flatMap { s ->
                val season = s.jsonObject.int("number")
                s.jsonObject["episodes"]?.jsonArray.orEmpty().mapNotNull { e ->
                    catalogue.episodes(t).firstOrNull { it.season == season && it.number == e.jsonObject.int("number") }?.let { it to at(e.jsonObject) }
                }
            } ?: catalogue.episodes(t).map { it to at(o) }
            chosen.forEach { (e, time) -> record(Watch(t.string("id")!!, e.season, e.number, time), removed = !add); episodes++ }
        }
        return ok(
            buildJsonObject {
                put(if (add) "added" else "deleted", buildJsonObject { put("movies", movies); put("episodes", episodes) })
                put("not_found", buildJsonObject { put("movies", JsonArray(notFound)) })
            },
        )
    }

    /** start/pause keep the progress; stop at 80 % or more counts a watch; clear drops the playback. */
    private fun scrobble(action: String, body: JsonObject): NanoHTTPD.Response {
        if (action !in setOf("start", "pause", "stop", "clear")) return failure(Status.NOT_FOUND)
        val episodeBody = body["episode"] as? JsonObject
        val t = titleOf(body["movie"] ?: body["show"])?.takeIf { catalogue.isSeries(it) == (episodeBody != null) } ?: return failure(Status.NOT_FOUND)
        val season = episodeBody?.int("season")
        val number = episodeBody?.int("number")
        if (episodeBody != null && catalogue.episodes(t).none { it.season == season && it.number == number }) return failure(Status.NOT_FOUND)
        val imdb = t.string("id")!!
        val existing = playbacks.values.firstOrNull { it.imdb == imdb && it.season == season && it.episode == number }
        playbackAt = Instant.now()
        if (action == "clear") {
            existing ?: return failure(Status.NOT_FOUND)
            playbacks.remove(existing.id)
            return ok(buildJsonObject { put("action", "clear"); put("deleted", true); put("id", existing.id) })
        }
        val progress = body["progress"]?.jsonPrimitive?.doubleOrNull ?: return failure(Status.BAD_REQUEST)
        val id = existing?.id ?: nextId.getAndIncrement()
        val done = action == "stop" && progress >= WATCHED_PERCENT
        when {
            done -> {
                existing?.let { playbacks.remove(it.id) }
                record(Watch(imdb, season, number, Instant.now()), removed = false)
            }
            existing != null -> { existing.progress = progress; existing.pausedAt = Instant.now() }
            else -> playbacks[id] = Playback(id, imdb, season, number, progress, Instant.now())
        }
        return ok(buildJsonObject { put("id", id); put("action", if (done) "scrobble" else action); put("progress", progress) })
    }

    // --- lists ---

    private fun listJson(list: JsonObject) = buildJsonObject {
        val kinds = list["items"]!!.jsonArray.mapNotNull { catalogue.byImdb(it.jsonPrimitive.content) }.map { if (catalogue.isSeries(it)) "show" else "movie" }.toSet()
        put("id", lists.indexOf(list) + 1)
        put("name", list.string("name"))
        put("private", list.string("privacy") != "public")
        put("dynamic", false)
        put("description", list.string("description"))
        put("mediatype", kinds.singleOrNull())
        put("updated", list.string("updated"))
    }

    /** Creates the account's static list ([id] null) or changes its name, description and privacy. */
    private fun saveList(id: String?, body: JsonObject): NanoHTTPD.Response {
        val name = body.string("name")?.takeIf { it.isNotBlank() } ?: return failure(Status.BAD_REQUEST)
        val old = id?.let { lists.getOrNull((it.toIntOrNull() ?: 0) - 1) ?: return failure(Status.NOT_FOUND) }
        val private = body["private"]?.jsonPrimitive?.booleanOrNull
        val list = JsonObject((old ?: buildJsonObject { put("items", JsonArray(emptyList())) }) + buildJsonObject {
            put("user", USERNAME)
            put("name", name)
            put("description", body.string("description") ?: old?.string("description"))
            put("privacy", private?.let { if (it) "private" else "public" } ?: old?.string("privacy") ?: "private")
            put("updated", Instant.now().toString())
        })
        if (old == null) lists += list else lists[lists.indexOf(old)] = list
        return ok(listJson(list))
    }

    private fun items(titles: List<JsonObject>) = buildJsonObject {
        fun row(rank: Int, t: JsonObject) = buildJsonObject {
            put("id", t.int("tmdb_id"))
            put("rank", rank)
            put("title", t.string("name"))
            put("imdb_id", t.string("id"))
            put("release_year", t.int("year"))
        }
        val ranked = titles.mapIndexed { index, t -> index + 1 to t }
        put("movies", JsonArray(ranked.filter { !catalogue.isSeries(it.second) }.map { row(it.first, it.second) }))
        put("shows", JsonArray(ranked.filter { catalogue.isSeries(it.second) }.map { row(it.first, it.second) }))
    }

    private fun changeWatchlist(body: JsonObject, add: Boolean): NanoHTTPD.Response {
        var movies = 0
        var shows = 0
        val notFound = mutableListOf<JsonElement>()
        for (key in listOf("movies", "shows")) {
            body[key]?.jsonArray?.forEach { item ->
                val t = titleOf(item)?.takeIf { catalogue.isSeries(it) == (key == "shows") } ?: return@forEach run { notFound += item }
                val changed = if (add) watchlist.putIfAbsent(t.string("id")!!, Instant.now()) == null else watchlist.remove(t.string("id")!!) != null
                if (changed) if (key == "movies") movies++ else shows++
            }
        }
        return ok(
            buildJsonObject {
                put(if (add) "added" else "deleted", buildJsonObject { put("movies", movies); put("shows", shows) })
                put("not_found", buildJsonObject { put("movies", JsonArray(notFound)) })
            },
        )
    }

    private fun ok(body: JsonElement) = LocalHttpServer.json(body)

    private fun failure(status: NanoHTTPD.Response.IStatus) = LocalHttpServer.error(status, status.description)

    private companion object {
        const val MOUNT = "/mdblist"
        const val USERNAME = "viewer"
        const val USER_ID = 4242L
        const val WATCHED_PERCENT = 80.0
    }
}
