/*
 * Connects user-supplied Torznab search services, keeps them as a JSON list in shared preferences,
 * and answers stream requests for movies and series by querying them. register probes an address
 * with a caps request and saves a new Endpoint, whose short id then routes manifest and streams
 * through the local catalog server. streams resolves the title through TMDB, runs IMDb and name
 * searches in parallel on a shared pool, filters and deduplicates the hits, fills in missing
 * hashes from downloaded .torrent files, and caches the resulting JSON for 30 minutes. init must
 * run first, because app backs every preference read and write.
 */
package com.sysalin.tv.kinohub

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Источник «Торрент-поиск»: подключённые Torznab-сервисы, в которых ищутся
 * раздачи под фильмы и сериалы.
 *
 * Поиск идёт по IMDb, если сервис это умеет (сверено по его собственному описанию),
 * и по названию — с годом для фильмов и проверкой, что результат и
 * вправду про нужное.
 */
object TorznabSource {

    private const val PREFS = "kinohub_sources"
    private const val TAG = "Torznab"
    /**
     * 30 * 60_000 ms is 30 minutes, the time a streams body for one key is reused.
     */
    private const val RESULTS_TTL_MS = 30 * 60_000L
    /**
     * Returned when an id is unknown, a video id cannot be parsed, the title cannot be resolved,
     * or no query got an answer; none of these cases is cached.
     */
    private const val EMPTY = "{\"streams\":[]}"

    /**
     * Set only by init; endpoints and save fail if called before it.
     */
    private lateinit var app: Application

    private val http by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Keyed "id/type/videoId"; an expired entry stays until the same key is searched again and
     * overwritten.
     */
    private val cache = ConcurrentHashMap<String, Timed>()
    /**
     * Per endpoint id, a capability set is stored once and kept; failed fetches are not stored, so
     * the next search retries them.
     */
    private val liveCaps = ConcurrentHashMap<String, TorznabModel.Caps>()
    /**
     * Six threads shared by every endpoint for both search queries and .torrent downloads.
     */
    private val pool = Executors.newFixedThreadPool(6)
    /**
     * Redirects are off so torrentInfo can look at each Location itself.
     */
    private val noRedirect by lazy { http.newBuilder().followRedirects(false).followSslRedirects(false).build() }

    /**
     * movieImdb and tvImdb are the capabilities read at registration; streams uses them only when
     * live caps cannot be fetched.
     */
    data class Endpoint(
        val id: String,
        val name: String,
        val url: String,
        val movieImdb: Boolean,
        val tvImdb: Boolean,
    )

    private data class Timed(val at: Long, val body: String)

    fun init(application: Application) {
        app = application
        /**
         * Hands register to the registry so addresses the user enters reach this source.
         */
        KinoHubSourceRegistry.registrar = ::register
    }

    // ── список подключённых сервисов ────────────────────────────────────────

    fun endpoints(): List<Endpoint> {
        // A missing key gives an empty list; one entry lacking id, name or url makes getString
        // throw, and runCatching then turns the whole list empty. optBoolean reads absent flags as
        // false.
        val raw = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("torznab", null)
            ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                Endpoint(o.getString("id"), o.getString("name"), o.getString("url"),
                    o.optBoolean("movieImdb"), o.optBoolean("tvImdb"))
            }
        }.getOrNull() ?: emptyList()
    }

    /**
     * Overwrites the stored list, so callers pass the complete list, not just additions.
     */
    private fun save(list: List<Endpoint>) {
        val array = JSONArray()
        list.forEach { endpoint ->
            array.put(JSONObject()
                .put("id", endpoint.id)
                .put("name", endpoint.name)
                .put("url", endpoint.url)
                .put("movieImdb", endpoint.movieImdb)
                .put("tvImdb", endpoint.tvImdb))
        }
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("torznab", array.toString()).apply()
    }

    /** Базовый адрес API, вычищенный от параметров, которыми мы сами управляем. */
    fun baseUrl(raw: String): HttpUrl? {
        // Only http and https addresses parse; anything else yields null.
        val url = raw.trim().toHttpUrlOrNull() ?: return null
        val b = url.newBuilder()
        listOf("t", "q", "imdbid", "season", "ep", "cat", "limit", "offset", "extended")
            .forEach { b.removeAllQueryParameters(it) }
        if (!url.encodedPath.endsWith("/api") && !url.encodedPath.contains("/api/") && url.querySize <= 0) {
            b.addPathSegment("api")
        }
        return b.build()
    }

    // ── подключение ─────────────────────────────────────────────────────────

    fun register(raw: String): KinoHubSourceRegistry.Result {
        val url = baseUrl(raw) ?: return KinoHubSourceRegistry.Result.Error(
            "Это не похоже на адрес сервиса поиска"
        )
        // A network error or non-2xx status from get becomes an Error carrying the message.
        val caps = runCatching { get(url.newBuilder().addQueryParameter("t", "caps").build()) }
            .getOrElse {
                return KinoHubSourceRegistry.Result.Error(
                    "Сервис не ответил (${it.message}). Он должен быть запущен на компьютере или сервере в вашей сети и открываться с телевизора."
                )
            }
        // parseCaps returning null means the reply was not a Torznab capabilities document.
        val info = TorznabModel.parseCaps(caps)
            ?: return KinoHubSourceRegistry.Result.Error("Сервис ответил не в формате Torznab")
        val endpoints = endpoints()
        // Duplicate detection compares normalized URLs; connecting the same address again returns
        // the existing id and keeps its stored flags.
        endpoints.firstOrNull { it.url == url.toString() }?.let { existing ->
            return KinoHubSourceRegistry.Result.Ok(addonUrl(existing.id), existing.name)
        }
        // The id is the first 8 characters of a random UUID; the display name falls back to the
        // host when the service gives no title.
        val endpoint = Endpoint(
            id = UUID.randomUUID().toString().take(8),
            name = "Торрент-поиск: ${info.title ?: url.host}",
            url = url.toString(),
            movieImdb = info.movieImdb,
            tvImdb = info.tvImdb,
        )
        save(endpoints + endpoint)
        Log.i(TAG, "подключён ${endpoint.name} (${url.host}), фильмы по IMDb: ${info.movieImdb}, сериалы по IMDb: ${info.tvImdb}")
        return KinoHubSourceRegistry.Result.Ok(addonUrl(endpoint.id), endpoint.name)
    }

    /**
     * Loopback address of the local catalog server; the /tz/ path carries the endpoint id back
     * into manifest and streams.
     */
    private fun addonUrl(id: String) = "http://127.0.0.1:${KinoHubCatalogServer.PORT}/tz/$id"

    // ── manifest ──

    fun manifest(id: String): JSONObject? {
        // Unknown ids give null.
        val endpoint = endpoints().firstOrNull { it.id == id } ?: return null
        val host = endpoint.url.toHttpUrlOrNull()?.host
        return JSONObject()
            .put("id", "tv.norvetix.torznab.$id")
            .put("version", "1.0.0")
            .put("name", endpoint.name)
            .put("description", "Версии фильмов и серий из подключённого вами сервиса поиска ($host).")
            .put("resources", JSONArray().put("stream"))
            .put("types", JSONArray().put("movie").put("series"))
            .put("idPrefixes", JSONArray().put("tmdb:").put("tt"))
            .put("catalogs", JSONArray())
    }

    // ── поиск версий ────────────────────────────────────────────────────────

    private fun caps(ep: Endpoint, base: HttpUrl): TorznabModel.Caps? {
        // Once a fetch has succeeded, later searches never refetch.
        liveCaps[ep.id]?.let { return it }
        val fetched = runCatching {
            TorznabModel.parseCaps(get(base.newBuilder().addQueryParameter("t", "caps").build()))
        }.getOrNull()
        if (fetched != null) liveCaps[ep.id] = fetched
        return fetched
    }

    fun streams(id: String, type: String, videoId: String): String {
        val endpoint = endpoints().firstOrNull { it.id == id } ?: return EMPTY
        val key = "$id/$type/$videoId"
        // A fresh hit skips every network call.
        cache[key]?.let { if (System.currentTimeMillis() - it.at < RESULTS_TTL_MS) return it.body }
        val series = type == "series"
        val parts = videoId.split(':')
        // "tmdb:1399:2:5" gives baseId "tmdb:1399", season 2, episode 5; "tt0944947:1:3" gives
        // "tt0944947", 1, 3; a movie "tt0111161" leaves both null. Non-numeric parts also become
        // null.
        val (baseId, season, episode) = when {
            videoId.startsWith("tmdb:") -> Triple("tmdb:${parts.getOrNull(1)}",
                parts.getOrNull(2)?.toIntOrNull(), parts.getOrNull(3)?.toIntOrNull())
            videoId.startsWith("tt") -> Triple(parts[0],
                parts.getOrNull(1)?.toIntOrNull(), parts.getOrNull(2)?.toIntOrNull())
            else -> return EMPTY
        }
        val meta = resolve(series, baseId) ?: return EMPTY
        val base = endpoint.url.toHttpUrlOrNull() ?: return EMPTY
        val caps = caps(endpoint, base)
        // По IMDb ищем, только если сервис это умеет; по названию — всегда.
        val useImdb = meta.imdb != null &&
            (if (series) (caps?.tvImdb ?: endpoint.tvImdb) else (caps?.movieImdb ?: endpoint.movieImdb))
        // byImdb travels with each query so the relevance check can treat IMDb hits differently
        // from name hits.
        data class Query(val url: HttpUrl, val byImdb: Boolean)
        val queries = buildList {
            if (useImdb) {
                add(Query(base.newBuilder().apply {
                    // Series use tvsearch; season and ep are added only when present in the video
                    // id.
                    addQueryParameter("t", if (series) "tvsearch" else "movie")
                    if (series) {
                        season?.let { addQueryParameter("season", it.toString()) }
                        episode?.let { addQueryParameter("ep", it.toString()) }
                    }
                    addQueryParameter("imdbid", meta.imdb)
                }.build(), byImdb = true))
            }
            // At most two names, original and localized; a movie "Inception" from 2010 is searched
            // as "Inception 2010".
            meta.names.take(2).forEach { name ->
                // Для фильма к названию добавляем год.
                val q = if (series) name else listOfNotNull(name, meta.year?.toString()).joinToString(" ")
                add(Query(base.newBuilder()
                    .addQueryParameter("t", "search")
                    .addQueryParameter("q", q).build(), byImdb = false))
            }
        }
        // Happens when the service cannot search by IMDb and resolve found an IMDb id but no
        // names.
        if (queries.isEmpty()) return EMPTY

        // All queries start at once; a future that times out after 40 s or throws is dropped,
        // whereas a failed request still appears with a null list.
        val results = queries.map { query ->
            pool.submit(Callable {
                val items = runCatching { TorznabModel.parseResults(get(query.url)) }
                    .onFailure { Log.w(TAG, "${endpoint.name}: ${it.message}") }
                    .getOrNull()
                query to items
            })
        }.mapNotNull { runCatching { it.get(40, TimeUnit.SECONDS) }.getOrNull() }
        // Ни один запрос не получил ответа.
        if (results.none { it.second != null }) return EMPTY
        // Counts raw hits before the relevance filter, for the log line only.
        val found = results.sumOf { it.second?.size ?: 0 }

        // Dedup prefers the hash, then magnet, then link, then title plus size.
        val items = results
            .flatMap { (query, list) ->
                (list ?: emptyList()).filter {
                    TorznabModel.relevant(it, meta.names, meta.year, series, query.byImdb, meta.imdb)
                }
            }
            .distinctBy { it.infoHash ?: it.magnet ?: it.link ?: (it.title + it.size) }

        // Раздачи без хеша — добираем: скачиваем .torrent
        // и читаем из него хеш, а заодно и трекеры. Не больше 16 на сервис,
        // чтобы экран не ждал вечно.
        var resolved = 0
        // The mapping runs on the calling thread, so resolved needs no locking; it grows only for
        // items with a link and no hash, and the 17th such item sees 16 and passes through
        // unchanged.
        val enriched = items.map { item ->
            val link = item.link
            if (item.infoHash != null || link == null || resolved++ >= 16) return@map item to pool.submit(Callable { item })
            item to pool.submit(Callable {
                val info = runCatching { torrentInfo(link) }.getOrNull()
                if (info != null) item.copy(infoHash = info.infoHash, trackers = info.trackers) else item
            })
        }.map { (item, future) -> runCatching { future.get(30, TimeUnit.SECONDS) }.getOrElse { item } }

        // Strips the prefix added by register, leaving the service title as the label.
        val streams = TorznabModel.streams(enriched, endpoint.name.removePrefix("Торрент-поиск: "), id)
        val summary = results.joinToString(", ") { (query, list) ->
            "${if (query.byImdb) "по IMDb" else "по названию"} ${list?.size ?: "нет ответа"}"
        }
        Log.i(TAG, "$videoId → ${endpoint.name}: найдено $found ($summary), про этот фильм ${items.size}, версий ${streams.size()}")
        val body = JsonObject().apply { add("streams", streams) }.toString()
        // Stored even when no stream survived, as long as some query answered.
        cache[key] = Timed(System.currentTimeMillis(), body)
        return body
    }

    /** Хеш и трекеры раздачи: из magnet-ссылки или из скачанного .torrent (не больше 4 переходов). */
    private fun torrentInfo(link: String): TorznabModel.TorrentInfo? {
        // Each of four rounds either parses a magnet link, follows one redirect, or downloads the
        // file; a link still redirecting after four rounds gives null.
        var url = link
        repeat(4) {
            if (url.startsWith("magnet:")) {
                val hash = TorznabModel.hashFromMagnet(url) ?: return null
                return TorznabModel.TorrentInfo(hash, TorznabModel.trackersFromMagnet(url))
            }
            // Редиректы обходим вручную: Location может вести на magnet-ссылку.
            val response = noRedirect.newCall(Request.Builder().url(url).build()).execute()
            response.use {
                if (it.isRedirect) {
                    val location = it.header("Location") ?: return null
                    // A relative Location is resolved against the URL just requested.
                    url = if (location.startsWith("magnet:")) location
                        else it.request.url.resolve(location)?.toString() ?: return null
                    // Starts the next round with the new URL.
                    return@repeat
                }
                // The whole body is read before the size check, so oversized files are still
                // downloaded.
                val body = it.body?.bytes() ?: return null
                // Ответ с ошибкой и слишком большие файлы не разбираем.
                if (!it.isSuccessful || body.size >= 4_000_000) return null
                return TorznabModel.torrentInfo(body)
            }
        }
        return null
    }

    private data class Title(val imdb: String?, val names: List<String>, val year: Int?)

    private fun resolve(series: Boolean, baseId: String): Title? {
        val meta = runCatching {
            // TMDB ids fetch the details directly, with external_ids appended for the IMDb id.
            if (baseId.startsWith("tmdb:")) {
                val path = (if (series) "tv/" else "movie/") +
                    baseId.removePrefix("tmdb:")
                KinoHubCatalogServer.tmdbObject(path, mapOf("append_to_response" to "external_ids"))
            } else {
                val root = KinoHubCatalogServer.tmdbObject(
                    "find/$baseId",
                    mapOf("external_source" to "imdb_id")
                )
                val result = root.optJSONArray(if (series) "tv_results" else "movie_results")
                    ?.optJSONObject(0) ?: return Title(baseId, emptyList(), null)
                // put returns the object itself, so meta becomes the found entry with an
                // external_ids block built from baseId.
                result.put("external_ids", JSONObject().put("imdb_id", baseId))
            }
        }.getOrNull()
            ?: return null
        /**
         * optString yields an empty string for a missing key, which the "tt" check rejects; the
         * top-level imdb_id is the fallback.
         */
        val imdb = (meta.optJSONObject("external_ids")?.optString("imdb_id"))
            ?.takeIf { it.startsWith("tt") } ?: meta.optString("imdb_id").takeIf { it.startsWith("tt") }
        val names = listOf(
            meta.optString(if (series) "original_name" else "original_title"),
            meta.optString(if (series) "name" else "title"),
        ).filter { it.isNotBlank() }.distinct()
        /**
         * "2010-07-15" gives 2010; an empty date gives null.
         */
        val year = meta.optString(if (series) "first_air_date" else "release_date").take(4).toIntOrNull()
        if (imdb == null && names.isEmpty()) return null
        return Title(imdb, names, year)
    }

    /**
     * The body is read before the status check; a non-2xx status throws IOException, which callers
     * catch through runCatching.
     */
    private fun get(url: HttpUrl): String {
        val response = http.newCall(Request.Builder().url(url).header("User-Agent", "KinoHub/1.0 (Android TV)").build()).execute()
        return response.use {
            val body = it.body?.string().orEmpty()
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
            body
        }
    }
}
