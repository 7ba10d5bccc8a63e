// Stand-in for the Simkl API, mounted at <url>/simkl (the app's "simkl" service): PIN sign-in (a
// plain stand-in: the PIN is approved by opening its verification URL, <url>/simkl/pin/activate
// ?code=<user code>, and the next poll hands out a token for the one account), the account's
// settings, activities, all items (the lists with watched episodes, since a date), playback
// progress, history, add-to-list and scrobble, id search (IMDb, TMDB, TVDB, MAL, AniList, Kitsu),
// title summaries with related titles, and anime episode numbering, over the titles of data/catalog.json
// (a title with a "mal_id" is an anime). Simkl ids of titles are their TMDB ids; the account's
// rows are kept in memory.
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

/**
 * Serves the Simkl routes it knows from the catalogue and one in-memory account that every issued
 * token shares; no request is checked for a client id or API key, unlike Simkl, which requires the
 * app's client id on its calls.
 */
internal class SimklService(private val catalogue: Catalogue) : LocalService {
    private class Pin(val expiresAt: Instant, @Volatile var token: String? = null)

    /** The account's row of one title: its list, watch times (movie: key (0, 0)) and last change. */
    private class Entry(
        var status: String,
        var addedToWatchlistAt: Instant? = null,
        val watched: MutableMap<Pair<Int, Int>, Instant> = ConcurrentHashMap(),
        @Volatile var changedAt: Instant = Instant.now(),
    )

    private class Playback(val id: Long, val imdb: String, val season: Int?, val episode: Int?, var progress: Double, var pausedAt: Instant)

    private val pins = ConcurrentHashMap<String, Pin>()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val entries = ConcurrentHashMap<String, Entry>()
    private val playbacks = ConcurrentHashMap<Long, Playback>()
    private val nextId = AtomicLong(1)
    @Volatile private var lastActivity: Instant = Instant.now()

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        val body = if (request.body.isNotBlank()) Json.parseToJsonElement(request.body).jsonObject else JsonObject(emptyMap())
        return when {
            request.method == "GET" && request.path == "/oauth/pin" -> pin(request)
            request.method == "GET" && request.path == "/pin/activate" -> activate(request.query["code"])
            request.method == "GET" && p.size == 3 && p[0] == "oauth" && p[1] == "pin" -> poll(p[2])
            request.method == "GET" && request.path == "/search/id" -> ok(JsonArray(listOfNotNull(lookup(request.query)?.let(::item))))
            request.method == "GET" && p.size == 2 && p[0] in setOf("movies", "tv", "anime") -> catalogue.byTmdb(p[1].toIntOrNull())
                ?.takeIf { (if (catalogue.isSeries(it)) "tv" else "movies") == p[0] || (p[0] == "anime" && it.int("mal_id") != null) }
                ?.let { ok(JsonObject(item(it) + buildJsonObject { put("similar", JsonArray(similar(it).map(::item))); put("users_recommendations", JsonArray(emptyList())) })) }
                ?: failure(Status.NOT_FOUND)
            request.method == "GET" && p.size == 3 && p[0] == "anime" && p[1] == "episodes" -> catalogue.byTmdb(p[2].toIntOrNull())
                ?.takeIf { it.int("mal_id") != null }?.let { ok(JsonArray(animeEpisodes(it))) } ?: failure(Status.NOT_FOUND)
            request.bearer?.let(tokens::contains) != true -> if (p[0] in ACCOUNT_PATHS) failure(Status.UNAUTHORIZED) else null
            // Only the user's name and the account id are returned, while Simkl's settings also
            // carry fields such as the account's timezone and the user's avatar.
            request.method == "POST" && request.path == "/users/settings" -> ok(
                buildJsonObject {
                    put("user", buildJsonObject { put("name", USERNAME) })
                    put("account", buildJsonObject { put("id", ACCOUNT_ID) })
                },
            )
            // Only the "all" timestamp is returned, moved by any change, while Simkl's activities
            // also carry separate timestamps for settings and for the movie, show and anime lists.
            request.method == "POST" && request.path == "/sync/activities" -> ok(buildJsonObject { put("all", lastActivity.toString()) })
            // Only the bare path is answered, with date_from as its one filter; Simkl also takes a
            // type and status in the path (/sync/all-items/shows/watching), and such a path
            // matches no branch here.
            request.method == "GET" && request.path == "/sync/all-items" -> ok(allItems(request.query["date_from"]?.let(Instant::parse)))
            request.method == "GET" && request.path == "/sync/playback" -> ok(JsonArray(playbackRows()))
            request.method == "DELETE" && p.size == 3 && p[0] == "sync" && p[1] == "playback" ->
                if (playbacks.remove(p[2].toLongOrNull()) != null) { changed(); NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, "application/json", "") } else failure(Status.NOT_FOUND)
            request.method == "POST" && request.path == "/sync/history" -> mutate(body, "added") { t, episodes, at -> watch(t, episodes, at) }
            request.method == "POST" && request.path == "/sync/history/remove" -> mutate(body, "deleted") { t, episodes, _ -> unwatch(t, episodes) }
            request.method == "POST" && request.path == "/sync/add-to-list" -> mutate(body, "added") { t, _, _ -> true }
            request.method == "POST" && p.size == 2 && p[0] == "scrobble" -> scrobble(p[1], body)
            else -> null
        }
    }

    // --- sign-in ---

    /** The verification pages of the PINs that wait. */
    fun pendingSignIns(): List<String> = pins.filter { (_, pin) -> pin.token == null && pin.expiresAt.isAfter(Instant.now()) }
        .keys.map { "$MOUNT/pin/activate?code=$it" }

    private fun pin(request: HttpRequest): NanoHTTPD.Response {
        val userCode = readableCode(5)
        pins[userCode] = Pin(Instant.now().plusSeconds(PIN_SECONDS))
        return ok(
            buildJsonObject {
                put("result", "OK")
                put("device_code", "DEVICE_CODE")
                put("user_code", userCode)
                put("verification_url", "${request.origin}$MOUNT/pin/activate")
                put("expires_in", PIN_SECONDS)
                put("interval", 1)
            },
        )
    }

    /** The verification page: the PIN's account signs in; its token waits for the next poll. */
    private fun activate(code: String?): NanoHTTPD.Response {
        val pin = code?.trim()?.uppercase()?.let(pins::get)?.takeIf { it.expiresAt.isAfter(Instant.now()) }
            ?: return LocalHttpServer.error(Status.NOT_FOUND, "unknown or expired code")
        pin.token = UUID.randomUUID().toString().replace("-", "").also(tokens::add)
        return LocalHttpServer.text("Signed in as $USERNAME. You can go back to the TV.")
    }

    private fun poll(userCode: String): NanoHTTPD.Response {
        val pin = pins[userCode]?.takeIf { it.expiresAt.isAfter(Instant.now()) }
        val token = pin?.token
        if (token == null) {
            return ok(buildJsonObject { put("result", "KO"); put("message", if (pin == null) "Code expired" else "Authorization pending") })
        }
        pins.remove(userCode)
        return ok(buildJsonObject { put("result", "OK"); put("access_token", token) })
    }

    // --- titles ---

    private fun ids(t: JsonObject) = buildJsonObject {
        // The Simkl id repeats the TMDB id, so both look a title up the same way here, while Simkl
        // numbers titles with its own ids.
        put("simkl", t.int("tmdb_id"))
        put("slug", t.string("name")!!.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-'))
        put("imdb", t.string("id"))
        put("tmdb", t.int("tmdb_id").toString())
        t.int("tvdb_id")?.let { put("tvdb", it.toString()) }
        t.int("mal_id")?.let { put("mal", it.toString()) }
        t.int("anilist_id")?.let { put("anilist", it.toString()) }
        t.int("kitsu_id")?.let { put("kitsu", it.toString()) }
    }

    private fun media(t: JsonObject) = buildJsonObject {
        put("title", t.string("name"))
        put("year", t.int("year"))
        put("ids", ids(t))
    }

    private fun item(t: JsonObject) = JsonObject(
        media(t) + mapOf(
            "type" to JsonPrimitive(if (t.int("mal_id") != null) "anime" else if (catalogue.isSeries(t)) "tv" else "movie"),
        ),
    )

    private fun lookup(ids: Map<String, String>): JsonObject? =
        ids["imdb"]?.let(catalogue::byImdb)
            ?: catalogue.byTmdb((ids["simkl"] ?: ids["tmdb"])?.toIntOrNull())
            ?: catalogue.byTvdb(ids["tvdb"]?.toIntOrNull())
            ?: catalogue.titles.firstOrNull { t -> listOf("mal", "anilist", "kitsu").any { key -> ids[key]?.let { it == t.int("${key}_id")?.toString() } == true } }

    private fun titleOf(item: JsonElement?): JsonObject? =
        ((item as? JsonObject)?.get("ids") as? JsonObject)?.let { o -> lookup(o.mapValues { it.value.jsonPrimitive.content }) }

    /** An anime's episodes counted on across seasons, each with where TVDB numbers it (a movie: episode 1). */
    private fun animeEpisodes(t: JsonObject): List<JsonObject> {
        val episodes = catalogue.episodes(t).map { it.season to it.number }.ifEmpty { listOf(1 to 1) }
        return episodes.mapIndexed { index, (season, number) ->
            buildJsonObject {
                put("episode", index + 1)
                put("type", "episode")
                put("tvdb", buildJsonObject { put("season", season); put("episode", number) })
            }
        }
    }

    private fun similar(t: JsonObject): List<JsonObject> {
        val genres = catalogue.names(t, "genres").toSet()
        return catalogue.titles.filter { it !== t && catalogue.isSeries(it) == catalogue.isSeries(t) }
            .map { it to catalogue.names(it, "genres").count(genres::contains) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .map { it.first }
    }

    // --- the account's rows ---

    private fun changed() {
        lastActivity = Instant.now()
    }

    private fun entry(t: JsonObject) = entries.getOrPut(t.string("id")!!) { Entry(status = "plantowatch") }

    /** A show is completed once every episode is watched, watching before; a watched movie is completed. */
    private fun settle(t: JsonObject, e: Entry) {
        if (e.watched.isEmpty()) return
        val all = if (catalogue.isSeries(t)) catalogue.episodes(t).all { (it.season to it.number) in e.watched } else true
        e.status = if (all) "completed" else "watching"
    }

    /** [episodes] with their watch times; null: the whole title at [at]. */
    private fun watch(t: JsonObject, episodes: Map<Pair<Int, Int>, Instant>?, at: Instant): Boolean {
        val e = entry(t)
        val times = if (!catalogue.isSeries(t)) mapOf((0 to 0) to at) else episodes ?: catalogue.episodes(t).associate { (it.season to it.number) to at }
        e.watched.putAll(times)
        settle(t, e)
        e.changedAt = Instant.now()
        return true
    }

    /** Episodes given: they become unwatched. None given: the title leaves the account. */
    private fun unwatch(t: JsonObject, episodes: Map<Pair<Int, Int>, Instant>?): Boolean {
        val id = t.string("id")!!
        if (episodes == null) return entries.remove(id) != null
        val e = entries[id] ?: return false
        episodes.keys.forEach { e.watched.remove(it) }
        if (e.watched.isEmpty()) e.status = "watching" else settle(t, e)
        e.changedAt = Instant.now()
        return true
    }

    /**
     * movies and shows of a history or list body: each title found (its "to" list set, when
     * given), the episodes of its "seasons" or the whole title handed to [apply].
     */
    private fun mutate(body: JsonObject, countKey: String, apply: (JsonObject, Map<Pair<Int, Int>, Instant>?, Instant) -> Boolean): NanoHTTPD.Response {
        var movies = 0
        var shows = 0
        val notFound = mutableListOf<JsonElement>()
        for (key in listOf("movies", "shows")) {
            body[key]?.jsonArray?.forEach { element ->
                val o = element.jsonObject
                val t = titleOf(o)?.takeIf { catalogue.isSeries(it) == (key == "shows") } ?: return@forEach run { notFound += element }
                val at = o.string("watched_at")?.let(Instant::parse) ?: Instant.now()
                val episodes = o["seasons"]?.jsonArray?.flatMap { s ->
                    val season = s.jsonObject.int("number")!!
                    s.jsonObject["episodes"]?.jsonArray?.mapNotNull { ep ->
                        val n = ep.jsonObject.int("number") ?: return@mapNotNull null
                        (season to n) to (ep.jsonObject.string("watched_at")?.let(Instant::parse) ?: at)
                    }.orEmpty()
                }?.toMap()
                o.string("to")?.let { to ->
                    val e = entry(t)
                    e.status = to
                    if (to == "plantowatch") e.addedToWatchlistAt = Instant.now()
                    e.changedAt = Instant.now()
                }
                if (apply(t, episodes, at)) if (key == "movies") movies++ else shows++
            }
        }
        changed()
        return ok(
            buildJsonObject {
                put(countKey, buildJsonObject { put("movies", movies); put("shows", shows) })
                put("not_found", buildJsonObject { put("movies", JsonArray(notFound)); put("shows", JsonArray(emptyList())) })
            },
        )
    }

    private fun allItems(since: Instant?): JsonObject {
        val rows = entries.mapNotNull { (imdb, e) -> catalogue.byImdb(imdb)?.let { it to e } }
            .filter { (_, e) -> since == null || e.changedAt.isAfter(since) }
        fun row(t: JsonObject, e: Entry) = buildJsonObject {
            put(if (catalogue.isSeries(t)) "show" else "movie", media(t))
            put("status", e.status)
            e.watched.values.maxOrNull()?.let { put("last_watched_at", it.toString()) }
            e.addedToWatchlistAt?.let { put("added_to_watchlist_at", it.toString()) }
            if (catalogue.isSeries(t)) {
                put(
                    "seasons",
                    JsonArray(
                        e.watched.keys.groupBy { it.first }.toSortedMap().map { (season, keys) ->
                            buildJsonObject {
                                put("number", season)
                                put(
                                    "episodes",
                                    JsonArray(keys.sortedBy { it.second }.map { key -> buildJsonObject { put("number", key.second); put("watched_at", e.watched[key].toString()) } }),
                                )
                            }
                        },
                    ),
                )
            }
        }
        // An anime is listed under movies or shows by its catalogue type, while Simkl returns
        // anime under a separate "anime" key.
        return buildJsonObject {
            put("movies", JsonArray(rows.filter { !catalogue.isSeries(it.first) }.map { row(it.first, it.second) }))
            put("shows", JsonArray(rows.filter { catalogue.isSeries(it.first) }.map { row(it.first, it.second) }))
        }
    }

    /** start/pause keep the progress; stop at 80 % or more marks it watched and drops the playback. */
    private fun scrobble(action: String, body: JsonObject): NanoHTTPD.Response {
        if (action !in setOf("start", "pause", "stop")) return failure(Status.NOT_FOUND)
        val progress = body["progress"]?.jsonPrimitive?.doubleOrNull ?: return failure(Status.BAD_REQUEST)
        val episodeBody = body["episode"] as? JsonObject
        val t = titleOf(body["movie"] ?: body["show"])?.takeIf { catalogue.isSeries(it) == (episodeBody != null) } ?: return failure(Status.NOT_FOUND)
        val season = episodeBody?.int("season")
        val number = episodeBody?.int("number")
        val episode = if (episodeBody != null) catalogue.episodes(t).firstOrNull { it.season == season && it.number == number } ?: return failure(Status.NOT_FOUND) else null
        val imdb = t.string("id")!!
        val now = Instant.now()
        val existing = playbacks.values.firstOrNull { it.imdb == imdb && it.season == season && it.episode == number }
        val id = existing?.id ?: nextId.getAndIncrement()
        val done = action == "stop" && progress >= WATCHED_PERCENT
        when {
            done -> {
                existing?.let { playbacks.remove(it.id) }
                watch(t, episode?.let { mapOf((it.season to it.number) to now) }, now)
            }
            existing != null -> { existing.progress = progress; existing.pausedAt = now }
            else -> playbacks[id] = Playback(id, imdb, season, number, progress, now)
        }
        changed()
        return LocalHttpServer.json(
            buildJsonObject {
                put("id", id)
                put("action", if (done) "scrobble" else action)
                put("progress", progress)
                put(if (episode != null) "show" else "movie", media(t))
                episode?.let { put("episode", buildJsonObject { put("season", it.season); put("number", it.number); put("title", it.name) }) }
            },
            Status.CREATED,
        )
    }

    private fun playbackRows(): List<JsonObject> = playbacks.values.sortedByDescending { it.pausedAt }.mapNotNull { pb ->
        val t = catalogue.byImdb(pb.imdb) ?: return@mapNotNull null
        val e = catalogue.episodes(t).firstOrNull { it.season == pb.season && it.number == pb.episode }
        buildJsonObject {
            put("id", pb.id)
            put("type", if (pb.season != null) "episode" else "movie")
            put("progress", pb.progress)
            put("paused_at", pb.pausedAt.toString())
            put(if (pb.season != null) "show" else "movie", media(t))
            e?.let { put("episode", buildJsonObject { put("season", it.season); put("episode", it.number); put("title", it.name) }) }
        }
    }

    private fun ok(body: JsonElement) = LocalHttpServer.json(body)

    private fun failure(status: NanoHTTPD.Response.IStatus) = LocalHttpServer.error(status, status.description)

    private companion object {
        const val MOUNT = "/simkl"
        const val USERNAME = "viewer"
        const val ACCOUNT_ID = 4242L
        const val PIN_SECONDS = 900L
        const val WATCHED_PERCENT = 80.0
        val ACCOUNT_PATHS = setOf("users", "sync", "scrobble")
    }
}
