/*
 * Runs a local HTTP server on PORT that answers Stremio-style manifest, catalog and meta requests
 * with JSON built from TMDB responses. Other route prefixes are handed to KinoHubTestSource,
 * KinoPubSource, TvAppsSource and TorznabSource. start() records the Application, initializes
 * sources, binds NanoHTTPD and, once bound, registers the add-on base URLs with the addon
 * repository. Every request passes through handle(), and the TMDB-backed routes call tmdb(), which
 * adds key and language and memoizes response bodies by full URL in the shared cache for TTL_MS.
 * Cinemeta ratings use the same cache under their own key prefix, and any exception inside a route
 * becomes a 502.
 */
package com.sysalin.tv.kinohub

import android.app.Application
import android.content.Context
import android.util.Log
import com.sysalin.tv.BuildConfig
import com.sysalin.tv.core.network.ServiceEndpoints
import dagger.hilt.android.EntryPointAccessors
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse
import java.io.ByteArrayInputStream
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * KinoHub — локальный TMDB-каталог. Отдаёт Stremio-контракт
 * (manifest/catalog/meta) на порту [PORT], плюс маршруты аддонов
 * KinoPub, «Приложения», Torznab и тестового мок-аддона.
 */
object KinoHubCatalogServer {

    /**
     * installAddons builds base URLs from this port and compares them with the installed list, so
     * a different value makes old entries stop matching and new ones get added.
     */
    const val PORT = 47811

    private const val TAG = "KinoHubCatalog"
    // Hosts: the service-URL setting (ServiceEndpoints) when a run sets it, else TMDB / Cinemeta.
    private val TMDB get() = ServiceEndpoints.serviceUrl("tmdb").ifEmpty { "https://api.themoviedb.org/3/" }
    /**
     * Trailing slashes are trimmed because imdbRating appends "/meta/..." itself, while TMDB keeps
     * its slash because tmdb() concatenates the path directly; both getters re-read the setting on
     * every access.
     */
    private val CINEMETA get() = ServiceEndpoints.serviceUrl("cinemeta").trimEnd('/').ifEmpty { "https://v3-cinemeta.strem.io" }
    /**
     * TMDB page size used to turn a Stremio skip into a page number, e.g. skip 40 gives page
     * 40/20+1 = 3.
     */
    private const val PAGE = 20
    /**
     * Three hours in milliseconds (10,800,000); older entries are refetched and overwritten, not
     * deleted.
     */
    private const val TTL_MS = 3 * 60 * 60 * 1000L

    /**
     * at is the epoch-millisecond time of storing, compared against TTL_MS on read; body is the
     * raw response text.
     */
    private data class Cached(val at: Long, val body: String)

    /**
     * Полка каталога: запрос к TMDB [path] с [params];
     * [genres] — показывать ли фильтр по жанрам.
     */
    private data class Shelf(
        val id: String,
        val type: String, // movie | series
        val ru: String,
        val uk: String,
        val path: String,
        val params: Map<String, String> = emptyMap(),
        val genres: Boolean = true,
    )

    /**
     * Custom status so handle() can answer 502 when a route throws, for example on a failed TMDB
     * call.
     */
    private object BadGateway : Response.IStatus {
        override fun getDescription() = "502 Bad Gateway"
        override fun getRequestStatus() = 502
    }

    // Список пересобирается при каждом обращении: окно «Новинок» считается от сегодняшней даты.
    private val shelves
        get() = run {
            // Read on each access of shelves, so the release-date window moves with the current
            // date; catalog() looks shelves up through this getter too, rebuilding the list per
            // request.
            val today = LocalDate.now()
            listOf(
            Shelf("kh.movie.trending", "movie", "Популярные фильмы", "Популярні фільми", "trending/movie/week", genres = false),
            // Новинки: релизы за последние 8 месяцев с минимальным числом голосов.
            Shelf("kh.movie.new", "movie", "Новинки кино", "Новинки кіно", "discover/movie",
                mapOf(
                    "sort_by" to "primary_release_date.desc",
                    "primary_release_date.lte" to today.toString(),
                    "primary_release_date.gte" to today.minusMonths(8).toString(),
                    "vote_count.gte" to "40",
                ), genres = true),
            Shelf("kh.series.trending", "series", "Популярные сериалы", "Популярні серіали", "", genres = false),
            Shelf("kh.movie.top", "movie", "Лучшие фильмы", "Найкращі фільми", "discover/movie",
                mapOf(
                    "sort_by" to "vote_average.desc",
                    "vote_count.gte" to "4000",
                ), genres = true),
            Shelf("kh.series.top", "series", "Лучшие сериалы", "Найкращі серіали", "discover/tv",
                mapOf("sort_by" to "vote_average.desc", "vote_count.gte" to "1500"), genres = true),
            // Жанровые ленты: discover с with_genres, без фильтра по жанрам.
            Shelf("kh.cartoons", "movie", "", "", "discover/movie",
                mapOf("with_genres" to "16", "without_keywords" to "", "sort_by" to "popularity.desc", "vote_count.gte" to "100"),
                genres = false),
            Shelf("kh.anime", "series", "", "", "discover/tv",
                mapOf("with_genres" to "16", "with_original_language" to "", "sort_by" to "popularity.desc", "vote_count.gte" to "50"),
                genres = false),
            Shelf("kh.docs", "movie", "", "Документальні фільми", "discover/movie",
                mapOf("with_genres" to "99", "sort_by" to "popularity.desc", "vote_count.gte" to "30"),
                genres = false),
            Shelf("kh.shows", "series", "", "", "discover/tv",
                mapOf("with_genres" to "", "sort_by" to "popularity.desc", "vote_count.gte" to "20"),
                genres = false),
        )
        }

    /**
     * Must be set before lang() runs; tmdbObject calls lang(), so calling it before start() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var app: Application
    /**
     * Non-null only after a successful bind; start() returns early while it is set.
     */
    private var server: NanoHTTPD? = null
    /**
     * Shared client for TMDB calls and the base of ratingHttp: 8 s to connect, 12 s between reads.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()
    /**
     * Keys are full TMDB URLs (query included) or "cinemeta:type:id"; entries are only
     * overwritten, never removed.
     */
    private val cache = ConcurrentHashMap<String, Cached>()

    /**
     * Does nothing after a successful start; with a blank TMDB key it stores app and stops, so no
     * sources are initialized and no server runs.
     */
    fun start(application: Application) {
        if (server != null) return
        // Known before the key check: tmdbObject (the hub's image feeds) reads the language from it.
        app = application
        if (BuildConfig.KINOHUB_TMDB_KEY.isBlank()) return
        // Аддон KinoPub: /kp/manifest.json + /kp/stream/...
        KinoPubSource.init(application)
        TorznabSource.init(application)
        // Only the path is forwarded; NanoHTTPD's uri excludes the query string, so catalog extras
        // must arrive as path segments, and method and body are ignored.
        val srv = object : NanoHTTPD("", PORT) {
            override fun serve(session: NanoHTTPD.IHTTPSession): Response {
                val uri = session.uri
                return handle(uri)
            }
        }
        // The second argument makes NanoHTTPD's threads daemon threads; on failure server stays
        // null, so a later start() tries again.
        runCatching { srv.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
            .onSuccess { server = srv; installAddons(application) }
            .onFailure {
                // Порт занят — не роняем приложение, KinoHub просто не появится.
                Log.w(TAG, "не запустился на $PORT", it)
            }
    }

    // Its add-ons (catalog, KinoPub, TV apps, player test) join the installed list once.
    private fun installAddons(application: Application) {
        // Hilt entry point is needed because this object is not injected itself.
        val addons = EntryPointAccessors.fromApplication(application, KinoHubAvailabilityEntryPoint::class.java).addonRepository()
        CoroutineScope(Dispatchers.IO).launch {
            // Takes one snapshot of the installed list; URLs are compared as exact strings without
            // a trailing slash.
            val installed = addons.getInstalledAddons().first().map { it.baseUrl }
            // The empty path is the root TMDB catalog add-on; the others match the /kp, /apps and
            // /test route groups in handle().
            for (path in listOf("", "/kp", "/apps", "/test")) {
                val base = "http://127.0.0.1:$PORT$path"
                if (base !in installed) runCatching { addons.addAddon("$base/manifest.json") }
                    .onFailure { Log.w(TAG, "не установлен $base", it) }
            }
        }
    }

    /**
     * Reads the saved locale tag on each call, so a language change takes effect on the next
     * request; no saved tag counts as a non-match.
     */
    private fun lang(): String =
        if (app.getSharedPreferences("app_locale", Context.MODE_PRIVATE)
                .getString("locale_tag", null)?.startsWith("") == true
        ) "" else ""

    /**
     * Maps the interface language to the language parameter tmdb() sends with every TMDB request.
     */
    private fun tmdbLang(l: String) = if (l == "") "" else ""

    /**
     * Branches are tried top to bottom and the first match wins, so a more specific prefix must
     * stay above any broader one that would also match it.
     */
    private fun handle(uri: String): Response = try {
        when {
            uri == "/manifest.json" -> json(manifest().toString())
            // --- Тестовый аддон (мок) ---
            uri == "/test/manifest.json" -> json(KinoHubTestSource.manifest().toString())
            uri.startsWith("/test/catalog/") -> json(KinoHubTestSource.catalog().toString())
            uri.startsWith("/test/meta/") -> {
                val id = lastId(uri)
                val meta = KinoHubTestSource.meta(id)
                if (meta != null) json(meta.toString())
                else newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
            }
            uri.startsWith("/test/stream/") -> json(KinoHubTestSource.streams(lastId(uri)).toString())
            // --- Аддон KinoPub: свой manifest ---
            uri == "/kp/manifest.json" -> json(KinoPubSource.manifest().toString())
            uri.startsWith("/kp/catalog/") -> json(KinoPubSource.catalog().toString())
            uri.startsWith("/kp/meta/") -> {
                val id = lastId(uri)
                val meta = KinoPubSource.meta(id)
                if (meta != null) json(meta.toString())
                else newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
            }
            uri.startsWith("/kp/stream/") -> {
                // The first segment after the prefix is the content type and the last one is the
                // decoded id, e.g. /kp/stream/movie/tt1.json gives "movie" and "tt1".
                json(KinoPubSource.streams(uri.removePrefix("/kp/stream/").substringBefore('/'), lastId(uri)))
            }
            uri == "" -> {
                val png = KinoPubSource.qrPng()
                // The PNG bytes are sent with their exact length as the content length.
                newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png", ByteArrayInputStream(png), png.size.toLong())
            }
            // --- Аддон «Приложения»: свой manifest ---
            uri == "/apps/manifest.json" -> json(TvAppsSource.manifest().toString())
            uri.startsWith("/apps/stream/") -> {
                // For /apps/stream/series/tt1:2:3.json this takes "series", and lastId gives
                // "tt1:2:3".
                val imdb = uri.removePrefix("/apps/stream/").substringBefore('/')
                json(TvAppsSource.streams(imdb, lastId(uri)))
            }
            // --- Torznab-источник: свой аддон на каждый источник ---
            uri.startsWith("") -> {
                val rest = uri.removePrefix("")
                // The first segment of rest is the Torznab source id, so one handler serves every
                // configured source: rest "x/stream/movie/tt1.json" gives id "x", type "movie" and
                // item "tt1".
                val id = rest.substringBefore('/')
                when {
                    // Only the exact manifest path for that id matches; an id TorznabSource
                    // doesn't know gets a 404.
                    rest == "$id/manifest.json" -> {
                        val m = TorznabSource.manifest(id)
                        if (m != null) json(m.toString())
                        else newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
                    }
                    rest.startsWith("$id/stream/") ->
                        json(TorznabSource.streams(id, rest.removePrefix("$id/stream/").substringBefore('/'), lastId(uri)))
                    else -> newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
                }
            }
            uri.startsWith("/catalog/") ->
                catalog(uri.removePrefix("/catalog/").removeSuffix(".json"))
            uri.startsWith("/meta/series/") -> {
                // The series id may carry a ":season:episode" tail; seriesMeta handles that.
                val id = lastId(uri)
                val meta = seriesMeta(id)
                if (meta != null) json(meta.toString())
                else newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
            }
            uri.startsWith("/meta/movie/") -> {
                val meta = movieMeta(lastId(uri))
                if (meta != null) json(meta.toString())
                else newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
            }
            else -> newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
        }
    } catch (e: Exception) {
        // Every exception ends here, including non-2xx TMDB answers raised by tmdb() and JSON
        // parse errors, and the client gets a 502 with an empty body.
        Log.w(TAG, "ошибка $uri", e)
        newFixedLengthResponse(BadGateway, "application/json", "")
    }

    // id — последний сегмент пути без .json, URL-декодированный.
    private fun lastId(uri: String) = URLDecoder.decode(
        uri.substringAfterLast('/').removeSuffix(".json"), "UTF-8"
    )

    /**
     * Every JSON answer is fixed-length UTF-8 and carries a wildcard CORS header, so browser-based
     * clients can read it.
     */
    private fun json(body: String): Response =
        newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", body)
            .apply { addHeader("Access-Control-Allow-Origin", "*") }

    private fun manifest(): JSONObject {
        val l = lang()
        val catalogs = JSONArray()
        // Жанры TMDB по типу; при ошибке — без фильтра жанров.
        val movieGenres = runCatching { genreNames("movie", l) }.getOrDefault(emptyMap())
        val seriesGenres = runCatching { genreNames("", l) }.getOrDefault(emptyMap())
        for (s in shelves) {
            // Every catalog declares skip, which catalog() turns into a TMDB page.
            val extra = JSONArray().put(JSONObject().put("name", "skip"))
            val genres = if (s.type == "movie") movieGenres else seriesGenres
            if (s.genres && genres.isNotEmpty()) {
                // options — названия жанров; id по имени подставляется в catalog().
                extra.put(JSONObject().put("name", "genre").put("options", JSONArray(genres.keys.toList())))
            }
            catalogs.put(JSONObject()
                .put("type", s.type).put("", s.id).put("name", if (l == "") s.uk else s.ru)
                .put("extra", extra))
        }
        // Каталоги поиска: по одному на тип.
        for ((t, name) in listOf(
            "movie" to if (l == "") "" else "",
            "series" to if (l == "") "" else "",
        )) {
            // Search catalogs need a search extra; catalog() answers an empty query with an empty
            // list.
            catalogs.put(
                JSONObject().put("type", t).put("", "kh.search.$t").put("name", name)
                    .put(
                        "extra",
                        JSONArray().put(JSONObject().put("name", "search").put("isRequired", true)),
                    ),
            )
        }
        // The meta resource covers both types for two id prefixes, so /meta/ requests with tt ids
        // also reach this server.
        return JSONObject()
            .put("", "tv.kinohub.catalog").put("version", "1.0.0")
            .put("name", "").put("description", if (l == "") "" else "")
            .put("resources", JSONArray().put("catalog").put(JSONObject().put("name", "meta")
                .put("types", JSONArray().put("movie").put("series"))
                .put("idPrefixes", JSONArray().put("").put("tt"))))
            .put("types", JSONArray().put("movie").put("series"))
            .put("idPrefixes", JSONArray().put(""))
            .put("catalogs", catalogs)
    }

    /** {type}/{catalogId}[/extra] → Stremio catalog JSON. */
    private fun catalog(rest: String): Response {
        val parts = rest.split('/')
        // A missing type or catalog id yields an empty list, not a 404.
        val type = parts.getOrNull(0) ?: return json("{\"metas\":[]}")
        val shelfId = parts.getOrNull(1) ?: return json("{\"metas\":[]}")
        // "genre=Drama&skip=20" becomes {genre=Drama, skip=20}; pieces without '=' are dropped and
        // a repeated key keeps its last value.
        val extra = parts.getOrNull(2)?.split('&')
            ?.mapNotNull {
                val kv = it.split('=', limit = 2)
                if (kv.size == 2) URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv[1], "UTF-8")
                else null
            }?.toMap().orEmpty()
        val l = lang()
        val tmdbType = if (type == "series") "" else "movie"
        val skip = extra["skip"]?.toIntOrNull() ?: 0
        // skip 0..19 gives page 1, skip 20 gives 2, and skip 10000 gives 501, clamped to 500; a
        // negative or non-numeric skip gives page 1.
        val page = (skip / PAGE + 1).coerceIn(1, 500)
        val search = if (shelfId.startsWith("kh.search.")) {
            val q = extra["search"]?.trim().orEmpty()
            // An empty query returns at once, with no TMDB call.
            if (q.isEmpty()) return json("{\"metas\":[]}")
            ("search/" + tmdbType) to mapOf("query" to q)
        } else {
            // Both id and type must match, so a shelf id requested under the other type gets an
            // empty list.
            val shelf = shelves.find { it.id == shelfId && it.type == type }
                ?: return json("{\"metas\":[]}")
            // An unknown genre name leaves the shelf unchanged, and a failing genre list throws
            // here, which becomes a 502.
            val genreId = extra["genre"]?.let { genreNames(tmdbType, l)[it] }
            when {
                genreId == null -> shelf.path to shelf.params
                // trending не умеет with_genres — переводим полку на discover.
                shelf.path.startsWith("trending") -> ("discover/$tmdbType") to mapOf(
                    "with_genres" to genreId.toString(), "sort_by" to "popularity.desc", "vote_count.gte" to "100",
                )
                else -> shelf.path to
                    (shelf.params + mapOf("with_genres" to listOfNotNull(shelf.params["with_genres"], genreId.toString()).joinToString(",")))
            }
        }
        // page goes last, so it overrides any page set in the shelf params.
        val body = tmdb(search.first, search.second + mapOf("page" to page.toString()), l)
        // id жанра TMDB → его название, как в фильтре манифеста.
        val tmdbToGenre = mutableMapOf<Int, String>().also { out ->
            for ((name, tid) in genreNames(tmdbType, l)) out[tid] = name
        }
        val metas = JSONArray()
        val results = JSONObject(body).optJSONArray("results") ?: JSONArray()
        for (i in 0 until results.length()) {
            val it = results.getJSONObject(i)
            // Results without a positive id or a non-blank title are skipped.
            val tmdbId = it.optInt("").takeIf { it > 0 } ?: continue
            // TV results carry name and first_air_date, while movies carry title and release_date.
            val name = it.optString(if (tmdbType == "") "name" else "title").takeIf { it.isNotBlank() } ?: continue
            val date = it.optString(if (tmdbType == "") "first_air_date" else "release_date")
            val m = JSONObject().put("", "" + tmdbId)
                .put("type", type).put("name", name)
            it.optString("poster_path").takeIf { it.startsWith("/") }?.let {
                m.put("poster", "https://image.tmdb.org/t/p/w342$it")
            }
            it.optString("backdrop_path").takeIf { it.startsWith("/") }?.let {
                m.put("background", "https://image.tmdb.org/t/p/w1280$it")
            }
            it.optString("overview").takeIf { it.isNotBlank() }?.let { m.put("description", it) }
            // "2023-05-12" gives releaseInfo "2023"; an empty or short date adds nothing.
            date.take(4).takeIf { it.length == 4 }?.let { m.put("releaseInfo", it) }
            // released is set only for a full yyyy-mm-dd date.
            if (date.length == 10) m.put("released", date + "")
            it.optJSONArray("genre_ids")?.let { ids ->
                val gs = JSONArray()
                for (k in 0 until ids.length()) {
                    // Genre ids missing from the reverse map are skipped, and genres is omitted
                    // when none remain.
                    val gn = tmdbToGenre[ids.optInt(k)] ?: continue
                    gs.put(gn)
                }
                if (gs.length() > 0) m.put("genres", gs)
            }
            metas.put(m)
        }
        return json(JSONObject().put("metas", metas).toString())
    }

    private fun seriesMeta(rawId: String): JSONObject? {
        val l = lang()
        // The TMDB id comes from the prefixed id (anything after ':' removed) or from a tt id
        // through TMDB find; any other form returns null, which handle() turns into a 404.
        val tmdbId = when {
            rawId.startsWith("") ->
                rawId.removePrefix("").substringBefore(':').toIntOrNull() ?: return null
            rawId.startsWith("tt") -> JSONObject(
                tmdb("find/$rawId", mapOf("external_source" to ""), l)
            ).optJSONArray("tv_results")?.optJSONObject(0)?.optInt("")?.takeIf { it > 0 }
                ?: return null
            else -> return null
        }
        // One call fetches the show with external ids and translations; seasons come in separate
        // calls below.
        val show = JSONObject(tmdb("" + tmdbId, mapOf("append_to_response" to "external_ids,translations"), l))
        val imdb = show.optJSONObject("external_ids")?.optString("")?.takeIf { it.startsWith("tt") }
        // id серий: IMDb-id, если он известен, иначе по TMDB-id
        val videoId = imdb ?: ("" + tmdbId)
        val seasonNums = mutableListOf<Int>()
        show.optJSONArray("seasons")?.let { arr ->
            for (i in 0 until arr.length()) {
                val season = arr.getJSONObject(i)
                // Seasons with no episodes are left out; season 0 is kept when it has episodes.
                if ((season.optInt("episode_count") > 0)) seasonNums.add(season.optInt("season_number"))
            }
        }
        val episodes = JSONArray()
        // Сезоны подгружаются пачками по 20 через append_to_response.
        for (chunk in seasonNums.sorted().chunked(20)) {
            val withSeasons = JSONObject(
                tmdb("" + tmdbId, mapOf("append_to_response" to chunk.joinToString(",") { "season/$it" }), l)
            )
            for (sn in chunk) {
                // A season TMDB didn't return is skipped, not treated as an error.
                val season = withSeasons.optJSONObject("season/$sn") ?: continue
                val eps = season.optJSONArray("episodes") ?: continue
                for (e in 0 until eps.length()) {
                    val ep = eps.getJSONObject(e)
                    // Episodes with a missing or non-positive number are skipped.
                    val en = ep.optInt("episode_number").takeIf { it > 0 } ?: continue
                    val item = JSONObject()
                        .put("", "$videoId:$sn:$en")
                        .put("season", sn).put("episode", en)
                        .put("title", ep.optString("name").takeIf { it.isNotBlank() } ?: "$en")
                    ep.optString("").takeIf { it.length == 10 }
                        ?.let { item.put("released", it + "") }
                    ep.optString("still_path").takeIf { it.startsWith("/") }
                        ?.let { item.put("thumbnail", "https://image.tmdb.org/t/p/w300$it") }
                    ep.optString("overview").takeIf { it.isNotBlank() }?.let { item.put("overview", it) }
                    // Runtime is minutes as a plain number string, unlike the "N min" form used
                    // for the show.
                    ep.optInt("runtime").takeIf { it > 0 }?.let { item.put("runtime", it.toString()) }
                    episodes.put(item)
                }
            }
        }
        val firstYear = show.optString("first_air_date").take(4)
        val lastYear = show.optString("last_air_date").take(4)
        // Only the statuses "Ended" and "Canceled" count as finished, which decides whether the
        // year range is closed.
        val ended = show.optString("status") in setOf("Ended", "Canceled")
        val meta = JSONObject().put("", rawId).put("type", "series")
            .put("name", show.optString("name").ifBlank { show.optString("original_name") })
            .put("videos", episodes)
        imdb?.let { meta.put("", it) }
        // imdbRating из Cinemeta (кэш 3 ч).
        imdb?.let { imdbRating("series", it) }?.let { meta.put("imdbRating", it) }
        show.optString("poster_path").takeIf { it.startsWith("/") }
            ?.let { meta.put("poster", "https://image.tmdb.org/t/p/w342$it") }
        show.optString("backdrop_path").takeIf { it.startsWith("/") }
            ?.let { meta.put("background", "https://image.tmdb.org/t/p/w1280$it") }
        overviewOf(show.optString("overview"), show.optJSONObject("translations"), l)?.let { meta.put("description", it) }
        show.optJSONArray("episode_run_time")?.optInt(0)?.takeIf { it > 0 }
            ?.let { meta.put("runtime", "$it min") }
        // First year 2010, ended, last 2015 gives "2010-2015"; ended with the same or unknown last
        // year gives "2010"; still running gives "2010-"; no first year means no releaseInfo.
        if (firstYear.length == 4) {
            val range = when {
                ended && lastYear.length == 4 && lastYear != firstYear -> "$firstYear-$lastYear"
                ended -> firstYear
                else -> "$firstYear-"
            }
            meta.put("releaseInfo", range)
        }
        return JSONObject().put("meta", meta)
    }

    /** Метаданные фильма по TMDB-id или IMDb-id (tt…). */
    private fun movieMeta(rawId: String): JSONObject? {
        val l = lang()
        // Resolution works as in seriesMeta, but a prefixed id must be all digits after the
        // prefix, and tt ids are looked up in movie_results.
        val tmdbId = when {
            rawId.startsWith("") ->
                rawId.removePrefix("").toIntOrNull() ?: return null
            rawId.startsWith("tt") -> JSONObject(
                tmdb("find/$rawId", mapOf("external_source" to ""), l)
            ).optJSONArray("movie_results")?.optJSONObject(0)?.optInt("")?.takeIf { it > 0 }
                ?: return null
            else -> return null
        }
        // Translations are appended so overviewOf can fall back when the localized overview is
        // blank.
        val m = JSONObject(tmdb("movie/$tmdbId", mapOf("append_to_response" to "translations"), l))
        val meta = JSONObject().put("", "" + tmdbId).put("type", "movie")
            .put("name", m.optString("title").ifBlank { m.optString("original_title") })
        m.optString("").takeIf { it.startsWith("tt") }?.let {
            meta.put("", it)
            // The rating is fetched only when TMDB gives a tt-style IMDb id.
            imdbRating("movie", it)?.let { r -> meta.put("imdbRating", r) }
        }
        m.optString("poster_path").takeIf { it.startsWith("/") }
            ?.let { meta.put("poster", "https://image.tmdb.org/t/p/w342$it") }
        m.optString("backdrop_path").takeIf { it.startsWith("/") }
            ?.let { meta.put("background", "https://image.tmdb.org/t/p/w1280$it") }
        overviewOf(m.optString("overview"), m.optJSONObject("translations"), l)?.let { meta.put("description", it) }
        // releaseInfo and released are set together, and only for a full yyyy-mm-dd date.
        m.optString("release_date").takeIf { it.length == 10 }?.let {
            meta.put("releaseInfo", it.take(4)).put("released", it + "")
        }
        m.optInt("runtime").takeIf { it > 0 }?.let { meta.put("runtime", "$it min") }
        m.optJSONArray("genres")?.let { gs ->
            val names = JSONArray()
            for (i in 0 until gs.length()) {
                // Жанры — с заглавной буквы.
                gs.optJSONObject(i)?.optString("name")?.takeIf { it.isNotBlank() }
                    ?.let { names.put(it.replaceFirstChar { c -> c.titlecase() }) }
            }
            // genres is omitted when every name is blank.
            if (names.length() > 0) meta.put("genres", names)
        }
        return JSONObject().put("meta", meta)
    }

    /**
     * Описание: своё, иначе перевод на языке интерфейса из translations,
     * иначе английский с пометкой.
     */
    internal fun overviewOf(own: String?, translations: JSONObject?, language: String): String? {
        // A non-blank own overview wins; without a translations array the result is null.
        if (!own.isNullOrBlank()) return own
        val all = translations?.optJSONArray("translations") ?: return null
        val lang = language.take(2)
        // The interface-language translation is tried first, then the fallback below, whose text
        // gets a notice in Ukrainian or Russian depending on the language.
        overview(all, if (lang == "") "" else "")?.let { return it }
        return overview(all, "")?.let {
            val prefix = if (lang == "") "Опис лише англійською: "
            else "Описание есть только на английском: "
            "$prefix$it"
        }
    }

    /**
     * Only the first entry with a matching iso_639_1 is used; if its overview is blank the result
     * is null, even when a later entry with the same code has text.
     */
    private fun overview(all: JSONArray, iso: String): String? =
        (0 until all.length())
            .mapNotNull { all.optJSONObject(it) }
            .firstOrNull { it.optString("iso_639_1") == iso }
            ?.optJSONObject("data")?.optString("overview")?.takeIf { it.isNotBlank() }

    // Жанры TMDB: название с заглавной буквы → id.
    private fun genreNames(tmdbType: String, language: String): Map<String, Int> {
        // Goes through tmdb(), so the list is cached per language and a network failure throws to
        // the caller.
        val body = tmdb("genre/$tmdbType/list", emptyMap(), language)
        val arr = JSONObject(body).optJSONArray("genres") ?: return emptyMap()
        val map = LinkedHashMap<String, Int>()
        for (i in 0 until arr.length()) {
            val g = arr.getJSONObject(i)
            // Names are trimmed and titlecased; blank names are skipped, and a repeated name keeps
            // the last id while its key keeps its first position.
            val name = g.optString("name").trim().replaceFirstChar { it.titlecase() }
            if (name.isNotEmpty()) map[name] = g.optInt("")
        }
        return map
    }

    // Cinemeta — отдельный клиент с коротким callTimeout.
    private val ratingHttp by lazy {
        // Shares http's pool and timeouts, and callTimeout caps the whole rating call at 4 s; the
        // client is built on first use.
        http.newBuilder()
            .callTimeout(4, TimeUnit.SECONDS)
            .build()
    }

    /** imdbRating из Cinemeta, кэш с тем же TTL; ошибка сети или разбора — null. */
    private fun imdbRating(type: String, imdbId: String): String? {
        // The "cinemeta:" prefix keeps these keys apart from TMDB URL keys in the shared cache.
        val key = "cinemeta:$type:$imdbId"
        val body = cache[key]?.takeIf { System.currentTimeMillis() - it.at < TTL_MS }?.body
            ?: run {
                // A network error or non-2xx answer returns null and caches nothing, so the next
                // request tries again.
                val fetched = runCatching {
                    ratingHttp.newCall(Request.Builder().url("$CINEMETA/meta/$type/$imdbId.json").build())
                        .execute().use { if (it.isSuccessful) it.body?.string() else null }
                }.getOrNull() ?: return null
                cache[key] = Cached(System.currentTimeMillis(), fetched)
                fetched
            }
        // Malformed cached JSON gives null instead of throwing.
        val rv = runCatching { JSONObject(body).optJSONObject("meta")?.optString("imdbRating") }.getOrNull()
        // The rating must parse as a positive number: "7.5" is kept, while "0", "" or text gives
        // null.
        return rv?.takeIf { it.toFloatOrNull().let { f -> f != null && f > 0f } }
    }

    /**
     * Lets other code in the module read TMDB with the current interface language and the same
     * cache; it needs start() to have set app.
     */
    internal fun tmdbObject(path: String, params: Map<String, String> = emptyMap()) =
        JSONObject(tmdb(path, params, lang()))

    // Ключ TMDB — из BuildConfig. Ответы кэшируются по URL на TTL_MS.
    private fun tmdb(path: String, params: Map<String, String>, language: String): String {
        // Key and language go in first and the caller's params after them, so a repeated name adds
        // a second parameter instead of replacing one; a malformed base URL throws
        // IllegalArgumentException.
        val url = "$TMDB$path".toHttpUrl().newBuilder()
            .addQueryParameter("api_key", BuildConfig.KINOHUB_TMDB_KEY)
            .addQueryParameter("language", tmdbLang(language))
            .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        // The whole URL, query included, is the key, so each language, page and filter set has its
        // own entry.
        val key = url.toString()
        cache[key]?.takeIf { System.currentTimeMillis() - it.at < TTL_MS }?.let { return it.body }
        val body = http.newCall(Request.Builder().url(url).build()).execute().use {
            val b = it.body?.string()
            // A non-2xx answer or missing body throws IllegalStateException with the status code;
            // handle() turns it into a 502, and manifest() turns it into an empty genre map.
            if (!it.isSuccessful || b == null) error("${it.code} for $path")
            b
        }
        // Two requests that miss at the same time both fetch, and the later write wins.
        cache[key] = Cached(System.currentTimeMillis(), body)
        return body
    }
}
