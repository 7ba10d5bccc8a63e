/*
 * Serves a built-in KinoPub add-on to a local catalog server: a manifest, a one-item account
 * catalog and meta with a QR poster, and stream lists for movies and episodes. Stream requests
 * turn a TMDB or IMDb id into a title through TMDB, search KinoPub by the title's names, keep only
 * hits with the same IMDb id, and convert their videos into add-on streams. Login uses a device
 * code whose confirmation is polled on one background thread, and a successful login then
 * configures the KinoPub device. Title matches and finished responses are cached in memory with
 * separate lifetimes. `init` must run before any call reaches `api`.
 */
package com.sysalin.tv.kinohub

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sysalin.tv.core.network.ServiceEndpoints
import com.sysalin.tv.core.qr.QrCodeGenerator
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * KinoPub как встроенный аддон: для тайтла из каталога находит в KinoPub тот же тайтл
 * по IMDb-id и отдаёт его версии со всеми озвучками, а заодно ведёт вход в аккаунт
 * по коду устройства.
 */
internal object KinoPubSource {

    /**
     * Id of the single account catalog item, and the only id that `meta` answers.
     */
    const val ACCOUNT_ID = "kp:account"

    private const val TAG = "KinoPub"
    /**
     * Returned when the user is not logged in, the id format is unsupported or no title resolves;
     * it is never cached.
     */
    private const val EMPTY = """{"streams":[]}"""

    /** Сколько живут кеши: совпадения по IMDb-id — сутки, готовые ответы — час. */
    private const val MATCH_TTL_MS = 24 * 60 * 60 * 1000L
    /**
     * For example, a response built at time T is served from cache until T plus 3,600,000 ms and
     * is rebuilt after that.
     */
    private const val LINKS_TTL_MS = 60 * 60 * 1000L

    /**
     * Read when `api` is first used, so `init` has to run before that.
     */
    private lateinit var app: Application

    /**
     * The configured service URL, with its trailing slash removed, becomes the only base URL; if
     * it is empty, the API's default list is used.
     */
    private val api: KinoPubApi by lazy {
        KinoPubApi(
            baseUrls = ServiceEndpoints.serviceUrl("kinopub").trimEnd('/').ifEmpty { null }?.let { listOf(it) } ?: KinoPubApi.DEFAULT_BASE_URLS,
            clientId = "",
            clientSecret = "",
            store = PrefsTokenStore(app),
            http = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build(),
        )
    }

    /** Однопоточный опросчик входа по коду устройства. */
    private val poller = Executors.newSingleThreadExecutor()
    /**
     * Written by request threads and by the poller thread; `poll` compares against it by identity
     * to detect that a newer code has replaced its own.
     */
    @Volatile private var pending: KinoPubApi.DeviceCode? = null
    @Volatile private var lastError: String? = null

    // Кеш держит готовую строку.
    private data class Cached(val at: Long, val value: String?)
    private val matches = ConcurrentHashMap<String, Cached>() // imdb-id → id KinoPub через запятую или null
    private val streams = ConcurrentHashMap<String, Cached>() // type/id → ответ аддона

    /**
     * Stores the application used for the token preferences.
     */
    fun init(application: Application) { app = application }

    /**
     * Declares catalog, meta and stream resources and the `tmdb:`, `tt` and `kp:` id prefixes that
     * `streams` and `meta` accept.
     */
    fun manifest(): JSONObject = JSONObject()
        .put("id", "tv.norvetix.kinopub")
        .put("version", "1.0.0")
        .put("name", "KinoPub")
        .put(
            "description",
            "Фильмы и сериалы из вашей подписки KinoPub: все озвучки внутри одного потока, до 4K.",
        )
        .put("resources", JSONArray().put("catalog").put("meta").put("stream"))
        .put("types", JSONArray().put("movie").put("series").put("other"))
        .put("idPrefixes", JSONArray().put("tmdb:").put("tt").put("kp:"))
        .put("catalogs", JSONArray().put(JSONObject().put("type", "other").put("id", "kinopub-account").put("name", "KinoPub")))

    /** Один пункт каталога — он же запускает вход и показывает код. */
    fun catalog(): JSONObject = JSONObject().put(
        "metas",
        JSONArray().put(
            JSONObject()
                .put("id", ACCOUNT_ID)
                .put("type", "other")
                .put("name", accountTitle())
                .put("poster", "http://127.0.0.1:${KinoHubCatalogServer.PORT}/kp/qr.png")
                .put("posterShape", "square")
                .put("description", accountText()),
        ),
    )

    /**
     * Returns null for every id except `ACCOUNT_ID`.
     */
    fun meta(id: String): JSONObject? {
        if (id != ACCOUNT_ID) return null
        return JSONObject().put(
            "meta",
            JSONObject()
                .put("id", ACCOUNT_ID)
                .put("type", "other")
                .put("name", accountTitle())
                .put("poster", "http://127.0.0.1:${KinoHubCatalogServer.PORT}/kp/qr.png")
                .put("posterShape", "square")
                .put("description", accountText()),
        )
    }

    /**
     * The order matters: the client check comes before the login check.
     */
    private fun accountTitle(): String = when {
        !api.hasClient -> "KinoPub: ждём ключ приложения"
        api.isLoggedIn() -> "KinoPub: подключено"
        else -> "KinoPub: войти"
    }

    /**
     * Builds one of four texts: no client, logged in with subscription details, a fresh or reused
     * device code, or a failure message that includes the last error.
     */
    private fun accountText(): String {
        if (!api.hasClient) return listOf(
            "Ключ приложения KinoPub ещё не получен от поддержки.",
            "Как только он будет в сборке, здесь появится код для входа.",
        ).joinToString(" ")
        if (api.isLoggedIn()) {
            // If the user request fails, `sub` is null and the subscription sentence is left out.
            val sub = runCatching { api.get("/v1/user").getAsJsonObject("user")?.getAsJsonObject("subscription") }.getOrNull()
            // Days are read as a double and truncated, so 12.7 becomes 12.
            val days = sub?.get("days")?.asDouble?.toInt()
            val status = when (sub?.get("active")?.asBoolean) {
                true -> "Подписка активна" + (days?.let { ", осталось дней: $it" } ?: "") + "."
                false -> "Подписка не активна: версий KinoPub не будет."
                null -> null
            }
            return listOfNotNull("Аккаунт KinoPub подключён к этому телевизору.", status).joinToString(" ")
        }
        // код, которому осталось меньше 15 секунд, не показываем — берём новый
        val dc = pending?.takeIf { it.expiresAtMs > System.currentTimeMillis() + 15_000 } ?: startLogin() ?: return listOfNotNull(
            "Не удалось получить код входа от KinoPub.",
            lastError?.let { "Ошибка: $it." },
            "Откройте карточку ещё раз позже.",
        ).joinToString(" ")
        // For example, 90,000 ms left gives 1 minute, and 30,000 ms gives 0, which is raised to 1.
        val mins = ((dc.expiresAtMs - System.currentTimeMillis()) / 60_000).coerceAtLeast(1)
        return "Откройте на телефоне ${dc.verificationUri} (QR слева), войдите в свой аккаунт " +
            "KinoPub и введите код: ${dc.userCode}. Код действует $mins мин. После подтверждения " +
            "вернитесь назад и откройте эту карточку снова."
    }

    /**
     * On failure it records the message in `lastError` and returns null; on success it publishes
     * the code and queues polling.
     */
    private fun startLogin(): KinoPubApi.DeviceCode? {
        val dc = runCatching { api.startDeviceLogin() }
            .onFailure { lastError = it.message; Log.w(TAG, "код устройства не получен: ${it.message}") }
            .getOrNull() ?: return null
        pending = dc
        lastError = null
        // Because the executor has only one thread, this task starts after any earlier poll loop
        // exits, which happens after that loop's next sleep because `pending` no longer matches
        // its code.
        poller.execute { poll(dc) }
        return dc
    }

    /**
     * Sleeps for the code's interval before every poll and stops on success, on failure, or once
     * another code replaces this one.
     */
    private fun poll(dc: KinoPubApi.DeviceCode) {
        while (pending === dc) {
            Thread.sleep(dc.intervalMs)
            when (val r = api.pollDeviceLogin(dc)) {
                KinoPubApi.Poll.Done -> {
                    pending = null
                    afterLogin()
                    return
                }
                is KinoPubApi.Poll.Failed -> {
                    // Only clears `pending` if no newer code has replaced this one in the
                    // meantime.
                    if (pending === dc) pending = null
                    lastError = r.error
                    return
                }
                KinoPubApi.Poll.Pending -> Unit
            }
        }
    }

    /**
     * Вход прошёл: сообщаем KinoPub о телевизоре и включаем в настройках устройства
     * SSL, HEVC, HDR, 4K, смешанный плейлист и, если есть, поток hls4.
     */
    private fun afterLogin() {
        // A failed notify is only logged and does not prevent the settings step below.
        runCatching {
            api.post(
                "/v1/device/notify",
                mapOf(
                    "title" to "КіноХаб",
                    "hardware" to "${Build.MANUFACTURER} ${Build.MODEL}",
                    "software" to "KinoHub 1.2.0-beta.2",
                ),
            )
        }.onFailure { Log.w(TAG, "device/notify: ${it.message}") }
        runCatching {
            val info = api.get("/v1/device/info")
            // Accepts the id either inside a `device` object or at the top level of the response.
            val id = (info.getAsJsonObject("device") ?: info).get("id").asString
            // `streaming-type` отдаёт список: id типа и его code.
            val hls4 = api.get("/v1/references/streaming-type")
                .getAsJsonArray("items")
                ?.firstOrNull { it.asJsonObject.get("code")?.asString.equals("hls4", ignoreCase = true) }
                ?.asJsonObject?.get("id")?.asString
            val settings = mutableMapOf(
                "supportSsl" to "1",
                "supportHevc" to "1",
                "supportHdr" to "1",
                "support4k" to "1",
                "mixedPlaylist" to "1",
            )
            // The streaming type is set only when the reference list contains a `hls4` code,
            // matched without regard to case.
            hls4?.let { settings["streamingType"] = it }
            api.post("/v1/device/$id/settings", settings)
            Log.i(TAG, "настройки устройства отправлены: ${settings.keys}")
        }.onFailure { Log.w(TAG, "настройки устройства: ${it.message}") }
    }

    /**
     * Encodes the pending code's verification URI, or a fixed device page when no code is pending,
     * as a 360-pixel PNG.
     */
    fun qrPng(): ByteArray {
        val text = pending?.verificationUri ?: "https://kino.pub/device"
        return ByteArrayOutputStream().also { out ->
            QrCodeGenerator.generate(text, 360).compress(Bitmap.CompressFormat.PNG, 100, out)
        }.toByteArray()
    }

    /**
     * Returns a JSON string of streams for a catalog id; results are cached per type and id.
     */
    fun streams(type: String, id: String): String {
        if (!api.hasClient || !api.isLoggedIn()) return EMPTY

        val key = "$type/$id"
        streams[key]?.takeIf { System.currentTimeMillis() - it.at < LINKS_TTL_MS }?.value?.let { return it }

        // id приходит как tmdb:<id>[:сезон:серия] или tt<id>[:сезон:серия]
        val parts = id.split(':')
        // For example, `tmdb:1399:2:5` gives base `tmdb:1399`, season 2, episode 5;
        // `tt0903747:1:3` gives base `tt0903747`, season 1, episode 3; a plain movie id leaves
        // season and episode null.
        val (baseId, season, episode) = when {
            id.startsWith("tmdb:") -> Triple("tmdb:${parts.getOrNull(1)}", parts.getOrNull(2)?.toIntOrNull(), parts.getOrNull(3)?.toIntOrNull())
            id.startsWith("tt") -> Triple(parts[0], parts.getOrNull(1)?.toIntOrNull(), parts.getOrNull(2)?.toIntOrNull())
            else -> return EMPTY
        }

        // An unresolved title returns `EMPTY` without caching, so the next request tries again.
        val title = resolveTitle(type, baseId) ?: return EMPTY
        val out = JsonArray()
        // At most two KinoPub items are checked, because `findItems` keeps only two ids.
        for (kinopubId in findItems(title)) {
            // The item is fetched with `nolinks`, and file links come from media-links below; an
            // item missing from the response is skipped.
            val item = KinoPubModel.parseItem(
                api.get("/v1/items/$kinopubId", mapOf("nolinks" to "1")).getAsJsonObject("item") ?: continue,
            )
            // The season and episode choose the video; when no video matches, the item is skipped.
            val video = KinoPubModel.pickVideo(item, season, episode) ?: continue
            // если media-links не вернул файлов или субтитров — берём те, что уже есть у видео
            val links = api.get("/v1/items/media-links", mapOf("mid" to "${video.id}"))
            val files = KinoPubModel.parseFiles(links.getAsJsonArray("files")).ifEmpty { video.files }
            val subs = KinoPubModel.parseSubtitles(links.getAsJsonArray("subtitles")).ifEmpty { video.subtitles }
            val streams = KinoPubModel.streams(video, files, subs)
            out.addAll(streams)
            Log.i(TAG, "$type/$id → KinoPub ${item.id} «${item.title}» (${item.type}): версий ${streams.size()}, озвучек ${video.audios.size}")
        }
        val result = JsonObject().apply { add("streams", out) }.toString()
        // Empty results are cached as well, so a title without versions is not queried again for
        // an hour.
        streams[key] = Cached(System.currentTimeMillis(), result)
        return result
    }

    private data class Title(val imdb: String, val names: List<String>, val year: Int?)

    /**
     * Returns the IMDb id, the distinct non-blank original and localized names, and the year, or
     * null when TMDB has no match or the IMDb id does not start with `tt`.
     */
    private fun resolveTitle(type: String, baseId: String): Title? {
        val isSeries = type == "series"
        val obj: JSONObject
        if (baseId.startsWith("tmdb:")) {
            val tmdbId = baseId.removePrefix("tmdb:")
            obj = KinoHubCatalogServer.tmdbObject(
                (if (isSeries) "tv/" else "movie/") + tmdbId,
                mapOf("append_to_response" to "external_ids"),
            )
        } else {
            // For an IMDb id, the first TMDB find result of the right type is used.
            val found = KinoHubCatalogServer.tmdbObject(
                "find/${baseId}",
                mapOf("external_source" to "imdb_id"),
            ).optJSONArray(if (isSeries) "tv_results" else "movie_results")?.optJSONObject(0) ?: return null
            // Puts the known IMDb id into `external_ids` so the lookup below handles both branches
            // the same way.
            obj = found.put("external_ids", JSONObject().put("imdb_id", baseId))
        }
        /**
         * Prefers `external_ids.imdb_id` and falls back to a top-level `imdb_id`.
         */
        val imdb = obj.optJSONObject("external_ids")?.optString("imdb_id")?.takeIf { it.startsWith("tt") }
            ?: obj.optString("imdb_id").takeIf { it.startsWith("tt") }
            ?: return null
        // сначала оригинальное название, потом локализованное
        val names = listOf(
            obj.optString(if (isSeries) "original_name" else "original_title"),
            obj.optString(if (isSeries) "name" else "title"),
        ).filter(String::isNotBlank).distinct()
        /**
         * For example, `2008-01-20` gives 2008; a missing date gives null.
         */
        val year = obj.optString(if (isSeries) "first_air_date" else "release_date").take(4).toIntOrNull()
        return Title(imdb, names, year)
    }

    /**
     * Searches by each name in order and stops at the first name whose results contain items with
     * the same IMDb id.
     */
    private fun findItems(title: Title): List<String> {
        matches[title.imdb]?.takeIf { System.currentTimeMillis() - it.at < MATCH_TTL_MS }?.let {
            // A cached null means an earlier search found nothing, so misses also skip searching
            // for a day.
            return it.value?.split(',') ?: emptyList()
        }
        var ids = emptyList<String>()
        for (name in title.names) {
            val found = api.get("/v1/items/search", mapOf("q" to name)).getAsJsonArray("items")
            ids = KinoPubModel.matchAllByImdb(found, title.imdb).mapNotNull { it.get("id")?.asString }.take(2)
            if (ids.isNotEmpty()) break
        }
        if (ids.isEmpty()) {
            Log.i(TAG, "${title.imdb} (${title.names.joinToString(" / ")}, ${title.year}): в KinoPub по IMDb-id не найден")
        }
        // Ids are stored joined by commas, with null when none were found, so a cached miss can be
        // told apart from no cache entry.
        matches[title.imdb] = Cached(System.currentTimeMillis(), ids.joinToString(",").ifEmpty { null })
        return ids
    }

    /**
     * Keeps tokens in private shared preferences.
     */
    private class PrefsTokenStore(context: Context) : KinoPubTokenStore {
        private val prefs = context.getSharedPreferences("kinohub_kinopub", Context.MODE_PRIVATE)

        /**
         * Returns null unless both the access token and the refresh token are stored; a missing
         * expiry reads as 0.
         */
        override fun load(): KinoPubTokenStore.Tokens? {
            return KinoPubTokenStore.Tokens(
                access = prefs.getString("access", null) ?: return null,
                refresh = prefs.getString("refresh", null) ?: return null,
                expiresAtMs = prefs.getLong("expires_at", 0),
            )
        }

        override fun save(tokens: KinoPubTokenStore.Tokens) {
            prefs.edit()
                .putString("access", tokens.access)
                .putString("refresh", tokens.refresh)
                .putLong("expires_at", tokens.expiresAtMs)
                .apply()
        }

        /**
         * Clears the whole preferences file, not only the three token keys.
         */
        override fun clear() {
            prefs.edit().clear().apply()
        }
    }
}
