/*
 * Builds a TV programme guide for a set of channel keys from XMLTV sources and keeps it in the
 * volatile guide map and a JSON result file. load first tries that file, accepting it when it is
 * younger than six hours and lists every requested key. Otherwise it walks the source URLs,
 * downloading each into the cache directory and parsing only the keys still missing. Parsing reads
 * each file twice: the first pass maps channel headers to keys, and the second collects programmes
 * for the chosen ids. A non-empty result replaces guide, which nowNext reads, and is written back
 * to the file.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import android.util.Log
import android.util.Xml
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import tv.norvetix.livetv.Programme
import tv.norvetix.livetv.XmltvParser

// Программа эфира (EPG) для «Телевидения» Кинохаба.
// Из XMLTV берутся только каналы из запрошенного набора ключей, остальное
// отбрасывается при разборе. Результат хранится в дисковом кэше.

object KinoHubLiveEpg {

    // Источник программы по умолчанию.
    const val DEFAULT_UA = "https://epgshare01.online/epgshare01/epg_ripper_UA1.xml.gz"

    private const val UA = "KinoHub/39 (Android TV; family app)"
    private const val RESULT = "kh_epg_result.json"
    /**
     * Six hours, or 21,600,000 ms. It is the lifetime of both the JSON result file and each
     * downloaded source file.
     */
    private const val TTL_MS: Long = 6L * 3600_000L
    // предел размера скачиваемого файла программы
    private const val MAX_BYTES = 60L * 1024 * 1024

    // ключ канала (KinoHubLive.keyForName) → передачи, отсортированные по началу
    @Volatile var guide: Map<String, List<Programme>> = emptyMap()
        /**
         * load only ever assigns a fully built map, so a reader on another thread sees either the
         * old map or the new one as a whole.
         */
        internal set

    // Приводит id канала из XMLTV к ключу, по которому канал сопоставляется
    // с плейлистом: снимает суффикс «.ua», атрибуты в квадратных скобках и точки.
    internal fun keyOfEpgName(raw: String): String {
        var s = raw.trim()
        // A trailing ".ua" is removed only when it ends the trimmed id, so "Channel.ua" becomes
        // "Channel".
        s = s.removeSuffix(".ua")
        // атрибуты в квадратных скобках ([UA-UA], [UA-RU]) — служебные, не часть имени
        s = s.replace(Regex("""\[[^\]]*]"""), "").replace('.', ' ')
        return KinoHubLive.keyForName(s.trim())
    }

    // Язык канала по метке в id: «[UA-RU]» → ru, «[UA-UA]» → uk.
    internal fun langOf(id: String): String? =
        Regex("""\[UA-(RU|UA)]""").find(id)?.groupValues?.get(1)?.let { if (it == "RU") "ru" else "uk" }

    // Текущая и следующая передача канала.
    fun nowNext(key: String, nowSec: Long = System.currentTimeMillis() / 1000): Pair<Programme?, Programme?> {
        val list = guide[key] ?: return null to null
        // Intervals are half-open, so at exactly 11:00 a show running 10:00–11:00 is over and the
        // one starting at 11:00 is current. The next show is the following element, because lists
        // are sorted by start.
        val cur = list.indexOfFirst { it.startUtc <= nowSec && nowSec < it.stopUtc }
        return if (cur >= 0) list[cur] to list.getOrNull(cur + 1)
        else null to list.firstOrNull { it.startUtc > nowSec }
    }

    // Берёт результат из дискового кэша, если он свежий и покрывает все ключи;
    // иначе разбирает источники по очереди, пока не найдутся все ключи.
    suspend fun load(
        context: Context,
        urls: List<String>,
        keys: Set<String>,
        uiLang: String,
        force: Boolean = false,
    ): Map<String, List<Programme>> = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, RESULT)
        val hit = readResult(file)
        // hit holds the write time, the guide and the key set requested at write time, and every
        // current key must be in that set.
        val usable = hit != null && System.currentTimeMillis() - hit.first < TTL_MS && keys.all { it in hit.third }
        // Even a stale or incomplete cache is published, so nowNext has data while sources are
        // reparsed.
        if (hit != null) guide = hit.second
        if (usable && !force) return@withContext guide

        val out = HashMap<String, List<Programme>>()
        for (u in urls.distinct()) {
            // Each source is asked only for keys that earlier sources did not supply, so an
            // earlier URL wins for a key.
            val missing = keys - out.keys
            if (missing.isEmpty()) break
            // A failing source is logged and skipped, and the loop moves on to the next URL.
            runCatching { parse(context, u, missing, uiLang) }
                .onFailure { Log.w("KhEpg", "программа ${u.takeLast(40)}: $it") }
                .onSuccess { part -> part.forEach { (k, v) -> out.putIfAbsent(k, v) } }
        }
        // If no source yielded anything, guide keeps the cached map and the file is not rewritten.
        if (out.isNotEmpty()) { guide = out; writeResult(file, out, keys) }
        guide
    }

    // Скачивает и разбирает один источник.
    private fun parse(context: Context, url: String, keys: Set<String>, uiLang: String): Map<String, List<Programme>> {
        val file = download(context, url)
        // When the download gave no file, the logged size is -1.
        Log.i("KhEpg", "файл ${url.takeLast(40)}: ${file?.length() ?: -1L} байт")
        if (file == null) return emptyMap()
        val t = System.currentTimeMillis()
        val out = parseFile(
            openStream = { open(file) },
            newParser = { Xml.newPullParser() },
            keys = keys,
            uiLang = uiLang,
            nowSec = System.currentTimeMillis() / 1000,
        )
        Log.i("KhEpg", "каналов ${out.size}, передач ${out.values.sumOf { it.size }}, ${System.currentTimeMillis() - t} мс")
        return out
    }

    // Поток и парсер — фабриками: файл читается дважды.
    internal fun parseFile(
        openStream: () -> InputStream,
        newParser: () -> XmlPullParser,
        keys: Set<String>,
        uiLang: String,
        nowSec: Long,
    ): Map<String, List<Programme>> {
        // 1) заголовки каналов: ключ ищется по id и по каждому display-name.
        // Если под один ключ попало несколько id, берётся id с языком
        // интерфейса, иначе первый.
        val idsByKey = HashMap<String, MutableList<String>>()
        openStream().use { input ->
            val p = newParser()
            // The encoding is forced to UTF-8 whatever the XML declaration says.
            p.setInput(input, "UTF-8")
            var ev = p.eventType
            while (ev != XmlPullParser.END_DOCUMENT) {
                if (ev == XmlPullParser.START_TAG) {
                    when (p.name) {
                        "channel" -> {
                            val id = p.getAttributeValue(null, "id")
                            val depth = p.depth
                            val names = ArrayList<String>()
                            // Reads until the end tag at the channel's own depth, collecting
                            // display-name texts. nextText leaves the parser on each display-name
                            // end tag.
                            while (!(p.next() == XmlPullParser.END_TAG && p.depth == depth)) {
                                if (p.eventType == XmlPullParser.START_TAG && p.name == "display-name") {
                                    names.add(p.nextText())
                                }
                            }
                            // Candidates are tried in order, the id-derived key first and then
                            // each display name, and the first one in keys wins. A channel without
                            // an id is skipped.
                            if (id != null) {
                                (listOf(keyOfEpgName(id)) + names.map(KinoHubLive::keyForName))
                                    .firstOrNull { it in keys }
                                    ?.let { idsByKey.getOrPut(it) { ArrayList() }.add(id) }
                            }
                        }
                        // после заголовков каналов идут передачи — первый проход окончен
                        "programme" -> break
                    }
                }
                ev = p.next()
            }
        }
        // With no matched channel the second read is skipped. Otherwise, if key "inter" has ids "X
        // [UA-RU]" and "X [UA-UA]" and uiLang is "uk", pick maps "X [UA-UA]" to "inter".
        if (idsByKey.isEmpty()) return emptyMap()
        // id канала в программе → ключ
        val pick: Map<String, String> = idsByKey
            .mapValues { (_, ids) -> ids.firstOrNull { langOf(it) == uiLang } ?: ids.first() }
            .entries.associate { (key, id) -> id to key }

        // 2) передачи только выбранных каналов, в окне от 3 ч назад до 48 ч вперёд
        openStream().use { input ->
            val epg = XmltvParser.parse(newParser(), InputStreamReader(input, Charsets.UTF_8)) { id -> id in pick }
            // Keeps programmes that overlap the window, meaning stop is after now minus 10,800 s
            // and start is before now plus 172,800 s. It then regroups them from XMLTV id to key
            // and sorts each list by start for nowNext.
            return epg.programmes
                .filter { it.stopUtc > nowSec - 3 * 3600 && it.startUtc < nowSec + 48 * 3600 }
                .groupBy { pick.getValue(it.channelId) }
                .mapValues { (_, list) -> list.sortedBy { it.startUtc } }
        }
    }

    // Сжатие определяется по первым байтам: gzip, zip или без сжатия.
    internal fun open(file: File): InputStream {
        val ins = BufferedInputStream(file.inputStream())
        // Marking lets the two peeked bytes be pushed back, so the returned stream starts at byte
        // zero.
        ins.mark(4)
        val b0 = ins.read(); val b1 = ins.read()
        ins.reset()
        return when {
            // 0x1f 0x8b is the gzip signature and 0x50 0x4b ("PK") is the zip signature. For zip,
            // only the first entry is read.
            b0 == 0x1f && b1 == 0x8b -> GZIPInputStream(ins, 64 * 1024)
            b0 == 0x50 && b1 == 0x4b -> ZipInputStream(ins).apply { nextEntry }
            else -> ins
        }
    }

    private fun download(context: Context, url: String): File? {
        // One cache file per URL, named by the URL's hashCode. It is reused without a network call
        // while younger than the TTL.
        val dst = File(context.cacheDir, "kh_epg_${url.hashCode()}")
        if (dst.exists() && System.currentTimeMillis() - dst.lastModified() < TTL_MS) return dst
        // Data goes to a .part file that is renamed only after the body is fully read, so a broken
        // transfer never replaces the cached file.
        val part = File(context.cacheDir, "${dst.name}.part")
        val ok = runCatching {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000; readTimeout = 30_000; setRequestProperty("User-Agent", UA)
            }
            var total = 0L
            conn.inputStream.use { ins ->
                part.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = ins.read(buf); if (n < 0) break
                        total += n
                        // Passing the 60 MiB limit throws. runCatching turns that into false, and
                        // the part file is deleted.
                        if (total > MAX_BYTES) error("too big")
                        out.write(buf, 0, n)
                    }
                }
            }
            part.renameTo(dst)
        }.getOrDefault(false)
        if (!ok) part.delete()
        // If the refresh failed but an older file exists, that expired file is still returned.
        return if (dst.exists()) dst else null
    }

    private fun writeResult(file: File, data: Map<String, List<Programme>>, keys: Set<String>) {
        val root = JSONObject().apply {
            put("at", System.currentTimeMillis())
            put("keys", JSONArray(keys.toList()))
        }
        val g = JSONObject()
        for ((k, list) in data) {
            val arr = JSONArray()
            // Each programme is stored as [start, stop, title, description], with a missing
            // description written as an empty string.
            for (p in list) arr.put(JSONArray().put(p.startUtc).put(p.stopUtc).put(p.title).put(p.description.orEmpty()))
            g.put(k, arr)
        }
        // Write errors are ignored, so the next load simply reparses.
        runCatching { file.writeText(root.put("guide", g).toString()) }
    }

    /**
     * Any missing field or malformed JSON yields null, so a corrupt file is treated like an absent
     * one.
     */
    private fun readResult(file: File): Triple<Long, Map<String, List<Programme>>, Set<String>>? = runCatching {
        if (!file.exists()) return null
        val o = JSONObject(file.readText())
        val keys = o.getJSONArray("keys").let { a -> (0 until a.length()).map { a.getString(it) }.toSet() }
        val g = o.getJSONObject("guide")
        val guideMap = g.keys().asSequence().associateWith { k ->
            val a = g.getJSONArray(k)
            (0 until a.length()).map { i ->
                val e = a.getJSONArray(i)
                // A blank description is read back as null. The channel field is set to the guide
                // key, not the XMLTV id.
                Programme(k, e.getLong(0), e.getLong(1), e.getString(2), e.getString(3).ifBlank { null })
            }
        }
        Triple(o.getLong("at"), guideMap, keys)
    }.getOrNull()
}
