/*
 * Builds the merged live TV channel list and keeps per-stream state in one private preferences
 * file. load() runs on the IO dispatcher: it reads the bundled M3U asset, turns the user's own
 * channel entries into channels, and fetches each user source with a cached fallback. It then
 * passes all lists, tagged by origin, to merge(), which groups channels by the normalized key from
 * keyOf() and ranks each group's variants by host owner and measurement. Player callbacks
 * (onMeasured, onFailed) write resolution and success or failure timestamps per stream URL;
 * statusOf reads them back. Those callbacks do nothing until load() has stored the application
 * context.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import android.content.SharedPreferences
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.transformations
import coil3.size.Precision
import com.sysalin.tv.core.network.ServiceEndpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import tv.norvetix.livetv.Channel
import tv.norvetix.livetv.M3uParser
import tv.norvetix.livetv.Playlist
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Live TV: сбор плейлистов (asset + «Мои каналы» + пользовательские источники),
 * склейка каналов по ключу нормализации, замеры и отметки живости потоков.
 */
object KinoHubLive {

    private const val BASE_ASSET = "kinohub/live_base.m3u"
    private const val PREFS = "kh_live"
    private const val UA = "KinoHub/38 (Android TV; family app)"

    /** Чей хост: владелец потока и пометка для плашки. EXCLUDED в склейку не попадает. */
    enum class Owner { BROADCASTER, OPERATOR, UNKNOWN, RESTREAMER, EXCLUDED }

    /**
     * Rules are checked in list order and the first match wins, so a host matching several
     * patterns gets the owner of the earliest rule; the last rule matches one exact IPv4 host.
     */
    private val hosts = listOf<Pair<Regex, Pair<Owner, String>>>(
        Regex("(^|\\.)luxnet\\.(ua|io)$") to (Owner.BROADCASTER to "ТРК «Люкс»"),
        Regex("live-nstu.*\\.cosmonova\\.net\\.ua\$") to (Owner.BROADCASTER to "Суспільне"),
        Regex("(^|\\.)rfe-ingest\\.akamaized\\.net\$") to (Owner.BROADCASTER to "RFE/RL"),
        Regex("(^|\\.)mcquack\\.net\$") to (Owner.RESTREAMER to "stream.mcquack.net"),
        Regex("(^|\\.)live-tv\\.(cloud|od\\.ua)\$") to (Owner.RESTREAMER to "live-tv.cloud"),
        Regex("(^|\\.)tvstitch\\.com\$") to (Owner.RESTREAMER to "tvstitch"),
        Regex("\\.ru\$") to (Owner.EXCLUDED to ".ru"),
        Regex("(^|\\.)ipnet\\.ua\$") to (Owner.OPERATOR to "IPnet"),
        Regex("(^|\\.)vol\\.net\\.ua\$") to (Owner.OPERATOR to "Воля"),
        Regex("(^|\\.)antik\\.sk\$") to (Owner.OPERATOR to "Antik"),
        Regex("(^|\\.)triolan\\.(com\\.ua|tv)\$") to (Owner.OPERATOR to "Triolan"),
        Regex("(^|\\.)multinet\\.dp\\.ua\$") to (Owner.OPERATOR to "MultiNet"),
        Regex("^195\\.34\\.74\\.16$") to (Owner.OPERATOR to "UIC")
    )

    /** Синоним имени → общий ключ национального канала. */
    private val aliases: Map<String, String> = mapOf(
        "channel24" to listOf("24канал", "24kanal", "channel24", "24channel"),
        "1plus1ukraina" to listOf("11україна", "11украина", "1plus1ukraina", "11ukraina", "1plus1ukraine"),
        "1plus1marafon" to listOf("11марафон", "1plus1marafon", "єдининовини", "11інфомарафон"),
        "stb" to listOf("стб", "stb"),
        "ictv" to listOf("ictv", "ictvukraine", "ictvукраина"),
        "ictv2" to listOf("ictv2"),
        "novyikanal" to listOf("новийканал", "новыйканал", "новий", "novyikanal", "novyichannel", "novykanal"),
        "inter" to listOf("інтер", "интер", "inter"),
        "2plus2" to listOf("22", "2plus2"),
        "tet" to listOf("тет", "tet"),
        "ntn" to listOf("нтн", "ntn", "ntnukraine"),
        "pershyi" to listOf("перший", "суспільнеперший", "pershyi", "uaперший"),
        "suspilnekultura" to listOf("суспільнекультура", "suspilnekultura"),
        "suspilnesport" to listOf("суспільнеспорт", "suspilnesport"),
        "channel5" to listOf("5канал", "5kanal", "channel5", "channel5ukraine"),
        "espresotv" to listOf("еспресо", "еспресоtv", "espresotv", "espreso"),
        "radatv" to listOf("рада", "radatv", "rada"),
        "pryamyi" to listOf("прямий", "прямой", "pryamyi", "pryamyy"),
        "plusplus" to listOf("плюсплюс", "plusplus")
    ).flatMap { (key, names) -> names.map { it to key } }.toMap()

    /**
     * Recomputed on every read from the alias map's values, giving the one shared key per national
     * channel.
     */
    val nationalKeys: Set<String>
        get() = aliases.values.toSet()

    /**
     * An unparsable URL gives an empty host, which matches no rule and so returns UNKNOWN with an
     * empty note.
     */
    fun ownerOf(url: String): Pair<Owner, String> {
        val host = runCatching { URL(url).host.lowercase() }.getOrDefault("")
        return hosts.firstOrNull { (re, _) -> re.containsMatchIn(host) }?.second
            ?: (Owner.UNKNOWN to host)
    }

    /**
     * Lowercases, strips every character that is not a letter or digit, then drops one trailing
     * "hd", so "ICTV HD" becomes "ictv" and "Інтер" becomes "інтер".
     */
    private fun norm(s: String): String =
        s.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), "").removeSuffix("hd")

    /** Ключ склейки: tvg-id, затем имя, затем tvg-name — через словарь синонимов. */
    fun keyOf(ch: Channel): String {
        // Example: tvg-id "STB.ua@SD" is cut at '@' to "STB.ua", lowercased and stripped of ".ua"
        // to "stb", which the alias map sends to "stb"; a blank or missing tvg-id gives "".
        val id = norm(ch.attributes["tvg-id"]?.substringBefore('@')?.lowercase()?.removeSuffix(".ua")?.trim() ?: "")
        val byName = norm(cleanName(ch.name))
        val byTvgName = ch.attributes["tvg-name"]?.let { norm(cleanName(it)) } ?: ""
        // The alias lookups are tried in order id, display name, tvg-name; if none matches, the
        // raw normalized id is used, or the normalized name when the id is empty, so two unaliased
        // channels without a tvg-id group together only by identical normalized names.
        return aliases[id] ?: aliases[byName] ?: aliases[byTvgName] ?: id.ifEmpty { byName }
    }

    /** Пометки в скобках и « Ⓢ» к имени канала не относятся. */
    fun cleanName(name: String): String =
        name.replace(Regex("\\s*[(\\[][^)\\]]*[)\\]]"), "").replace(" Ⓢ", "").trim()

    /**
     * Same normalization as the name branch of keyOf, so a bare channel title maps to the key used
     * by merge; "СТБ HD" becomes "стб", then alias "stb".
     */
    fun keyForName(name: String): String {
        val k = norm(cleanName(name))
        return aliases[k] ?: k
    }

    /** Список для листания каналов в плеере. */
    @Volatile var zapList: List<LiveChannel> = emptyList()

    /** Сосед по списку листания; список закольцован, неизвестный ключ — первый канал. */
    fun neighbor(contentId: String?, dir: Int): LiveChannel? {
        // Reads the volatile list once so the size and indexing below see one consistent snapshot
        // even if zapList is replaced meanwhile.
        val list = zapList
        if (list.isEmpty() || contentId == null) return null
        val key = contentId.removePrefix("kh_live:")
        val i = list.indexOfFirst { it.key == key }
        // Adding list.size keeps the index non-negative when stepping back: with 5 channels, i = 0
        // and dir = -1 give (0 - 1 + 5) % 5 = 4, the last channel.
        return if (i < 0) list.first() else list[(i + dir + list.size) % list.size]
    }

    /** Плеер сообщает реальное разрешение потока: храним url → «W×H» и отметку удачи. */
    fun onMeasured(contentId: String?, url: String?, width: Int, height: Int) {
        // appContext is only set by load(), so measurements reported before the first load are
        // dropped.
        val ctx = appContext ?: return
        if (contentId?.startsWith("kh_live:") != true || url.isNullOrBlank()) return
        // An unreadable stored JSON starts over from an empty object rather than failing the
        // callback.
        val map = runCatching { JSONObject(prefs(ctx).getString("measured", "{}")) }
            .getOrDefault(JSONObject())
        // Overwrites any earlier measurement for the same URL, so the latest resolution wins.
        map.put(url, "${width}×${height}")
        prefs(ctx).edit().putString("measured", map.toString()).apply()
        // A successful measurement also counts as a successful start, recorded with the current
        // time.
        stamp(ctx, "liveOk", url)
    }

    /** Отметка неудачного запуска потока. */
    fun onFailed(contentId: String?, url: String?) {
        val ctx = appContext ?: return
        if (contentId?.startsWith("kh_live:") != true || url.isNullOrBlank()) return
        stamp(ctx, "liveFail", url)
    }

    /** Статус канала по отметкам лучшего варианта; замеренный без отметки считается удачным. */
    fun statusOf(context: Context, ch: LiveChannel, nowMs: Long = System.currentTimeMillis()) =
        KinoHubLiveShelf.statusOf(
            okAt = stamps(context, "liveOk")[ch.best.channel.url]
                ?: 1L.takeIf { ch.best.measured != null },
            failAt = stamps(context, "liveFail")[ch.best.channel.url],
            nowMs = nowMs
        )

    /**
     * Group names from all variants are deduplicated and joined with ';', while tvg-id and
     * tvg-country come only from the best variant.
     */
    fun categoriesOf(ch: LiveChannel): Set<LiveCat> {
        val attr = ch.best.channel.attributes
        return KinoHubLiveShelf.categoriesOf(
            group = ch.variants.mapNotNull { it.channel.group }.distinct().joinToString(";"),
            tvgId = attr["tvg-id"],
            tvgCountry = attr["tvg-country"],
            key = ch.key,
            nationalKeys = nationalKeys
        )
    }

    /**
     * Any parse error, including a single non-numeric value, yields an empty map for the whole
     * key.
     */
    private fun stamps(context: Context, key: String): Map<String, Long> =
        runCatching {
            val o = JSONObject(prefs(context).getString(key, "{}"))
            o.keys().asSequence().associateWith { o.getLong(it) }
        }.getOrDefault(emptyMap())

    /**
     * Read-modify-write of one JSON object per key; a later stamp for the same URL replaces the
     * earlier time.
     */
    private fun stamp(ctx: Context, key: String, url: String) {
        val o = runCatching { JSONObject(prefs(ctx).getString(key, "{}")) }
            .getOrDefault(JSONObject())
        o.put(url, System.currentTimeMillis())
        prefs(ctx).edit().putString(key, o.toString()).apply()
    }

    /** Замеры разрешения: url → «W×H». */
    private fun measured(context: Context): Map<String, String> =
        runCatching {
            val o = JSONObject(prefs(context).getString("measured", "{}"))
            o.keys().asSequence().associateWith { o.getString(it) }
        }.getOrDefault(emptyMap())

    /**
     * Application context kept, not an Activity, so holding it in this singleton does not pin a
     * screen.
     */
    @Volatile private var appContext: Context? = null
    @Volatile var zapNavigator: ((Channel) -> Unit)? = null

    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ---- группа «Мои каналы» — прямые ссылки, без источника
    const val MY_GROUP = "Мои каналы"

    data class MyChannel(val name: String, val url: String, val logo: String?, val group: String?)

    /**
     * An entry without "name" or "url" makes getString throw, and then the whole list comes back
     * empty.
     */
    fun myChannels(context: Context): List<MyChannel> =
        runCatching {
            val a = JSONArray(prefs(context).getString("channels", "[]"))
            (0 until a.length()).map { i ->
                val o = a.getJSONObject(i)
                MyChannel(
                    name = o.getString("name"),
                    url = o.getString("url"),
                    logo = o.optString("logo").takeIf { it.isNotBlank() },
                    group = o.optString("group").takeIf { it.isNotBlank() }
                )
            }
        }.getOrDefault(emptyList())

    /**
     * Entries are deduplicated by the trimmed URL; a blank name falls back to the URL's host, or
     * to the URL itself when it cannot be parsed.
     */
    fun addChannel(context: Context, name: String, url: String, logo: String?, group: String?) {
        val u = url.trim()
        val n = name.trim().ifEmpty { runCatching { URL(u).host }.getOrDefault(u) }
        // пустые логотип и группа не храним
        val logoNorm = logo?.trim()?.takeIf { it.isNotEmpty() }
        val groupNorm = group?.trim()?.takeIf { it.isNotEmpty() }
        if (u.isEmpty()) return
        val cur = myChannels(context)
        if (cur.any { it.url == u }) return
        // The whole array is rewritten with the new entry appended, so user order is insertion
        // order; absent logo and group are stored as "", which myChannels reads back as null.
        val a = JSONArray()
        (cur + MyChannel(n, u, logoNorm, groupNorm)).forEach { ch ->
            a.put(
                JSONObject()
                    .put("name", ch.name).put("url", ch.url)
                    .put("logo", ch.logo ?: "")
                    .put("group", ch.group ?: "")
            )
        }
        prefs(context).edit().putString("channels", a.toString()).apply()
    }

    /**
     * Removes every entry whose stored URL equals the argument exactly; the argument is not
     * trimmed here.
     */
    fun removeChannel(context: Context, url: String) {
        val a = JSONArray()
        myChannels(context).filter { it.url != url }.forEach { ch ->
            a.put(
                JSONObject()
                    .put("name", ch.name).put("url", ch.url)
                    .put("logo", ch.logo ?: "")
                    .put("group", ch.group ?: "")
            )
        }
        prefs(context).edit().putString("channels", a.toString()).apply()
    }

    // ---- избранное по ключу нормализации
    private const val FAVORITES = "fav"

    /**
     * Stored as a JSON array of merge keys; reading through toSet drops any duplicates.
     */
    fun favorites(context: Context): Set<String> =
        runCatching {
            val a = JSONArray(prefs(context).getString(FAVORITES, "[]"))
            (0 until a.length()).map { a.getString(it) }.toSet()
        }.getOrDefault(emptySet())

    /**
     * Returns the state after the toggle: true if the key is now a favorite.
     */
    fun toggleFavorite(context: Context, key: String): Boolean {
        val cur = favorites(context)
        val next = if (key in cur) cur - key else cur + key
        prefs(context).edit().putString(FAVORITES, JSONArray(next.toList()).toString()).apply()
        return key in next
    }

    // ---- EPG-источники владельца — сверх того, что лежит в шапках плейлистов (#EXTM3U)
    private const val EPG_KEY = "epg"
    fun epgSources(context: Context): List<String> =
        runCatching {
            val arr = JSONArray(prefs(context).getString(EPG_KEY, "[]"))
            (0 until arr.length()).map { arr.getString(it) }
        }.getOrDefault(emptyList())

    /**
     * Rejects blank and already-present URLs, so removeEpg's single-element subtraction removes
     * the only copy.
     */
    fun addEpg(context: Context, url: String) {
        val u = url.trim()
        if (u.isEmpty() || u in epgSources(context)) return
        prefs(context).edit().putString(EPG_KEY, JSONArray(epgSources(context) + u).toString()).apply()
    }

    fun removeEpg(context: Context, url: String) {
        prefs(context).edit().putString(EPG_KEY, JSONArray(epgSources(context) - url).toString()).apply()
    }

    /** Все XMLTV: свои, из шапок плейлистов (через запятую) и общий UA-источник. */
    fun epgUrls(context: Context): List<String> =
        (epgSources(context) +
            playlistEpg.flatMap { it.split(',') }.map { it.trim() }.filter { it.startsWith("http") } +
            (ServiceEndpoints.serviceUrl("epgshare").ifEmpty { "https://epgshare01.online/epgshare01/" } + "epg_ripper_UA1.xml.gz"))
            .distinct()

    /**
     * Replaced on each load() with the EPG URLs from the fetched user playlists.
     */
    @Volatile var playlistEpg: List<String> = emptyList()
        private set

    // ============================================================ модель

    /** Телеканал и способы до него достучаться; первый вариант — лучший. */
    data class LiveChannel(
        val key: String,                 // ключ нормализации — id и по нему искать соседа
        val name: String,
        val logo: String?,
        val group: String?,
        val variants: List<Variant>
    ) { val best: Variant get() = variants.first() }

    data class Source(val url: String, val name: String)

    data class Variant(
        val channel: Channel,
        val origin: String,
        val owner: Owner,                // чей поток
        val ownerNote: String,           // имя владельца или хост
        val measured: String?            // «720×576», если мерили
    )

    // ============================================================ сборка

    /** @param measured url → «W×H». */
    fun merge(lists: List<Pair<String, List<Channel>>>, measured: Map<String, String>): List<LiveChannel> {
        /**
         * LinkedHashMap keeps groups in the order their key is first seen, so the bundled asset's
         * channels come first, then the user's own, then each source.
         */
        val byKey = LinkedHashMap<String, MutableList<Variant>>()
        for ((origin, chans) in lists) for (c in chans) {
            val (owner, note) = ownerOf(c.url)
            // Excluded streams are skipped before keying, so a channel whose only streams are
            // excluded never appears.
            if (owner == Owner.EXCLUDED) continue // исключённые хосты не вносим вообще
            byKey.getOrPut(keyOf(c)) { mutableListOf() }
                .add(Variant(c, origin, owner, note, measured[c.url]))
        }
        return byKey.map { (key, vs) ->
            // сначала по владельцу, затем замеренные раньше незамеренных
            val ranked = vs.sortedWith(compareBy({ it.owner.ordinal }, { if (it.measured != null) 0 else 1 }))
            // Name and group come from the first variant to arrive, not from the best-ranked one;
            // the logo is the first non-null logo in arrival order.
            val head = vs.first().channel
            LiveChannel(
                key = key,
                name = cleanName(head.name),
                logo = vs.firstNotNullOfOrNull { it.channel.logo },
                group = head.group,
                variants = ranked
            )
        }
    }

    /**
     * The "kh_live:" prefix is what onMeasured, onFailed and neighbor check for and strip.
     */
    fun contentId(channel: Channel): String = "kh_live:${keyOf(channel)}"

    // ============================================================ загрузка

    fun userSources(context: Context): List<Source> =
        runCatching {
            val a = JSONArray(prefs(context).getString("sources", "[]"))
            (0 until a.length()).map { i ->
                val o = a.getJSONObject(i)
                Source(o.getString("url"), o.optString("name"))
            }
        }.getOrDefault(emptyList())

    private fun saveSources(context: Context, list: List<Source>) {
        val a = JSONArray()
        list.forEach { a.put(JSONObject().put("url", it.url).put("name", it.name)) }
        prefs(context).edit().putString("sources", a.toString()).apply()
    }

    fun addSource(context: Context, url: String) {
        val u = url.trim()
        if (u.isEmpty() || userSources(context).any { it.url == u }) return
        // хост без «www.» — имя по умолчанию
        val name = runCatching { URL(u).host.removePrefix("www.") }.getOrDefault(u)
        saveSources(context, userSources(context) + Source(u, name))
    }

    fun removeSource(context: Context, url: String) =
        saveSources(context, userSources(context).filterNot { it.url == url })

    /**
     * A missing or unreadable asset gives an empty base list instead of failing load().
     */
    fun baseChannels(context: Context): List<Channel> =
        runCatching {
            context.assets.open(BASE_ASSET).bufferedReader(Charsets.UTF_8).use {
                M3uParser.parse(it.readText()).channels
            }
        }.getOrDefault(emptyList())

    /** Свежий плейлист источника; при неудаче — последняя удачная копия из кеша. */
    private fun fetchPlaylist(context: Context, src: Source): Playlist? {
        // The cache file is keyed by the source URL's hash code, so each source keeps its own last
        // good copy in app storage.
        val cache = File(context.filesDir, "kh_live_${src.url.hashCode()}.m3u")
        val fresh = runCatching {
            val conn = URL(src.url).openConnection() as HttpURLConnection
            // Connect timeout 10 s, read timeout 20 s.
            conn.connectTimeout = 10_000; conn.readTimeout = 20_000
            conn.setRequestProperty("User-Agent", UA)
            conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }.also {
                // Only a body that contains at least one #EXTINF entry replaces the cache, so an
                // error page or empty response never overwrites a good copy.
                if (it.contains("#EXTINF")) cache.writeText(it)
            }
        }.getOrNull()
        // A fresh body without #EXTINF falls through to the cache, just like a network failure;
        // with neither available, the source is skipped.
        return when {
            fresh != null && fresh.contains("#EXTINF") -> M3uParser.parse(fresh)
            cache.exists() -> M3uParser.parse(cache.readText())
            else -> null
        }
    }

    suspend fun load(context: Context): List<LiveChannel> = withContext(Dispatchers.IO) {
        appContext = context.applicationContext
        // The bundled asset goes first, so its variants come first in each group and set name and
        // group for channels it shares with other lists.
        val lists = mutableListOf<Pair<String, List<Channel>>>("КіноХаб" to baseChannels(context))
        // An own channel without a group is placed in MY_GROUP.
        val mine = myChannels(context).map { Channel("", it.name, it.url, it.logo, it.group ?: MY_GROUP) }
        if (mine.isNotEmpty()) lists.add(MY_GROUP to mine)
        val epg = mutableListOf<String>()
        for (src in userSources(context)) {
            // Sources are fetched one after another, so the total wait grows with the number of
            // sources.
            val playlist = fetchPlaylist(context, src) ?: continue
            lists.add(src.name to playlist.channels)
            epg.addAll(playlist.epgUrls)
        }
        // Published before merge(), so epgUrls sees the new header URLs as soon as loading
        // finishes.
        playlistEpg = epg
        merge(lists, measured(context))
    }

    /** Логотип канала: запрос с запасом по размеру, вписывание в рамку делает KhLogoFit. */
    fun logoRequest(context: Context, url: String, boxW: Float = 134f, boxH: Float = 72f): ImageRequest {
        // Box sizes are in dp; the request asks for four times the box in pixels, for example 134
        // × 72 at density 2 gives 1072 × 576. INEXACT lets the decoder return a nearby size.
        val density = context.resources.displayMetrics.density
        return ImageRequest.Builder(context)
            .data(url)
            .httpHeaders(NetworkHeaders.Builder().set("User-Agent", UA).build())
            .size(Math.round(boxW * density * 4), Math.round(boxH * density * 4))
            .precision(Precision.INEXACT)
            .transformations(KhLogoFit(1e6f, boxW, boxH, density))
            .allowHardware(false)
            .build()
    }
}
