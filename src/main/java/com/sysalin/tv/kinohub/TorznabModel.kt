/*
 * Turns Torznab XML and .torrent bytes into release data, then into Stremio stream JSON, with no
 * network access. parseCaps reads a capabilities document into Caps. parseResults turns a results
 * feed into Items. It gets each info-hash from a hex or base32 attribute or from a magnet link. A
 * caller can narrow Items with relevant and then pass them to streams, which builds the JSON
 * array. torrentInfo and its bencode helpers work alone on raw .torrent bytes. The only shared
 * state is the fixed QUALITY table.
 */
package com.sysalin.tv.kinohub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

/** Разбор Torznab XML и сборка Stremio streams. Без сети — целиком тестируемо офлайн. */
object TorznabModel {

    /**
     * One search result. When infoHash is set it is 40 lowercase hex characters. link holds only a
     * non-magnet URL. parseResults never fills trackers, so it keeps its empty default.
     */
    data class Item(
        val title: String,
        val size: Long?,
        val seeders: Int?,
        val peers: Int?,
        val infoHash: String?,
        val magnet: String?,
        val link: String?,
        val indexer: String?,
        val imdb: String?,
        val trackers: List<String> = emptyList(),
    )

    /**
     * movieSearch and tvSearch are true only when that mode is listed as available. The imdb flags
     * also need "imdbid" in that mode's supportedParams.
     */
    data class Caps(
        val title: String?,
        val movieImdb: Boolean,
        val tvImdb: Boolean,
        val movieSearch: Boolean,
        val tvSearch: Boolean,
    )

    /**
     * DOCTYPE declarations are refused and entity expansion is off. runCatching lets parsers that
     * lack a feature go on without it. Namespace awareness is off, so "torznab:attr" matches as a
     * literal tag name.
     */
    private fun parse(xml: String): Document {
        val f = DocumentBuilderFactory.newInstance()
        f.isNamespaceAware = false
        runCatching { f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        runCatching { f.isExpandEntityReferences = false }
        val builder = f.newDocumentBuilder()
        return builder.parse(ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8)))
    }

    /**
     * Looks only at direct child elements, not at deeper descendants.
     */
    private fun Element.children(tag: String): List<Element> =
        (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }
            .filter { it.tagName == tag }

    /**
     * Takes the first matching child's trimmed text. Missing or blank text gives null.
     */
    private fun Element.text(tag: String): String? =
        children(tag).firstOrNull()?.textContent?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Any parse error, or a root element other than caps, gives null instead of throwing.
     */
    fun parseCaps(xml: String): Caps? = runCatching {
        val root = parse(xml).documentElement
        if (root.tagName != "caps") return@runCatching null
        val searching = root.children("searching").firstOrNull()
        // Returns the mode element only if its available attribute is "yes", in any letter case.
        fun mode(name: String) =
            searching?.children(name)?.firstOrNull()?.takeIf { it.getAttribute("available").equals("yes", true) }
        // For supportedParams "q, IMDbId" the trimmed, lowercased list contains "imdbid", so the
        // result is true. A null element gives false.
        fun Element?.imdb(): Boolean =
            this?.getAttribute("supportedParams")?.split(',')
                ?.map { it.trim().lowercase(Locale.ROOT) }?.contains("imdbid") == true
        val movie = mode("movie-search")
        val tv = mode("tv-search")
        Caps(
            title = root.children("server").firstOrNull()?.getAttribute("title")?.takeIf { it.isNotBlank() },
            movieImdb = movie.imdb(),
            tvImdb = tv.imdb(),
            movieSearch = movie != null,
            tvSearch = tv != null,
        )
    }.getOrNull()

    /**
     * A Torznab error root throws with its description. A feed without a channel gives an empty
     * list. Items without a title are dropped.
     */
    fun parseResults(xml: String): List<Item> {
        val root = parse(xml).documentElement
        if (root.tagName == "error") {
            val desc = root.getAttribute("description").takeIf { it.isNotBlank() } ?: "torznab error"
            throw IllegalStateException(desc)
        }
        val channel = root.children("channel").firstOrNull() ?: return emptyList()
        return channel.children("item").mapNotNull { el ->
            val attrs = linkedMapOf<String, String>()
            // Attribute names are lowercased for lookup. If a name repeats, the last value wins.
            for (a in el.children("torznab:attr")) {
                attrs[a.getAttribute("name").lowercase(Locale.ROOT)] = a.getAttribute("value")
            }
            val title = el.text("title") ?: return@mapNotNull null
            val linkEnclosure = el.children("enclosure").firstOrNull()?.getAttribute("url")?.takeIf { it.isNotBlank() }
            val linkPlain = el.text("link")
            // A plain link element is preferred over the enclosure url.
            val link = linkPlain ?: linkEnclosure
            val magnetUrl = attrs["magneturl"]?.takeIf { it.startsWith("magnet:") }
            // The magneturl attribute wins when it is a magnet URI. Otherwise the link is used if
            // it is one.
            val magnet = magnetUrl ?: link?.takeIf { it.startsWith("magnet:") }
            val size = el.text("size")?.toLongOrNull() ?: attrs["size"]?.toLongOrNull()
            val seeders = attrs["seeders"]?.toIntOrNull()
            val peers = attrs["peers"]?.toIntOrNull()
            // If the infohash attribute fails normalizeHash, the hash is taken from the magnet
            // instead.
            val infoHash = attrs["infohash"]?.let(::normalizeHash) ?: magnet?.let(::hashFromMagnet)
            val httpLink = link?.takeIf { !it.startsWith("magnet:") }
            // Indexer name order: jackettindexer element, then prowlarrindexer element, then the
            // indexer attribute.
            val indexer = el.text("jackettindexer") ?: el.text("prowlarrindexer") ?: attrs["indexer"]
            // A bare number is zero-padded to seven digits, so "133093" becomes "tt0133093". A
            // non-numeric value without the tt prefix gives null.
            val imdb = attrs["imdbid"]?.let {
                if (it.startsWith("tt")) it else it.toLongOrNull()?.let { n -> "tt%07d".format(n) }
            }
            Item(title, size, seeders, peers, infoHash, magnet, httpLink, indexer, imdb)
        }
    }

    /**
     * Accepts either 40 hex characters or a 32-character base32 hash. Both come out as lowercase
     * hex; anything else gives null.
     */
    fun normalizeHash(raw: String): String? {
        val s = raw.trim()
        if (s.length == 40 && s.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
            return s.lowercase(Locale.ROOT)
        }
        if (s.length == 32) {
            base32ToHex(s.uppercase(Locale.ROOT))?.let { return it }
        }
        return null
    }

    /**
     * Each character adds 5 bits. A byte is written whenever 8 bits are buffered, so 32 characters
     * make 160 bits, which is 20 bytes or 40 hex characters. The 0xFF mask keeps only the byte
     * being written, so older bits pushed past the Long's width do no harm.
     */
    private fun base32ToHex(s: String): String? {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val sb = StringBuilder()
        var buf = 0L
        var bits = 0
        for (c in s) {
            val v = alphabet.indexOf(c)
            if (v < 0) return null
            buf = (buf shl 5) or v.toLong()
            bits += 5
            while (bits >= 8) {
                bits -= 8
                sb.append("%02x".format(((buf shr bits) and 0xFF).toInt()))
            }
        }
        return if (sb.length == 40) sb.toString() else null
    }

    /**
     * Uses the first btih value in the magnet. A base32 value is converted to hex.
     */
    fun hashFromMagnet(magnet: String): String? =
        Regex("xt=urn:btih:([A-Za-z0-9]+)").find(magnet)?.groupValues?.get(1)?.let(::normalizeHash)

    /**
     * Splitting on both '&' and '?' lets a tr= parameter count even when it comes first. Decoded
     * URLs are deduplicated in order, and a null magnet gives an empty list.
     */
    fun trackersFromMagnet(magnet: String?): List<String> =
        magnet?.split('&', '?')
            ?.filter { it.startsWith("tr=") }
            ?.map { URLDecoder.decode(it.removePrefix("tr="), "UTF-8") }
            ?.distinct() ?: emptyList()

    // ---- Минимальный bencode-разборщик .torrent: info-hash + список трекеров ----

    data class TorrentInfo(val infoHash: String, val trackers: List<String>)

    /** info-hash и трекеры из .torrent; null, если файл не разбирается */
    fun torrentInfo(bytes: ByteArray): TorrentInfo? {
        // No info dictionary, or unparseable bytes, gives null. The tracker list may still be
        // empty.
        val hash = infoHashOfTorrent(bytes) ?: return null
        return TorrentInfo(hash, announceList(bytes))
    }

    /**
     * Walks the top-level dictionary and flattens the strings under announce and announce-list,
     * skipping every other key. Any malformed input lands in runCatching and gives an empty list.
     * Only udp, http and https URLs are kept, deduplicated in first-seen order.
     */
    fun announceList(bytes: ByteArray): List<String> = runCatching {
        val out = LinkedHashSet<String>()
        var pos = 0
        require(bytes[pos].toInt().toChar() == 'd'); pos++
        while (bytes[pos].toInt().toChar() != 'e') {
            val (key, afterKey) = bStr(bytes, pos); pos = afterKey
            if (key == "announce" || key == "announce-list") {
                pos = bStrings(bytes, pos, out)
            } else {
                pos = bSkip(bytes, pos)
            }
        }
        out.filter { it.startsWith("udp://") || it.startsWith("http://") || it.startsWith("https://") }
    }.getOrDefault(emptyList())

    /**
     * Reads "<length>:<bytes>" and returns the string with the offset just past it. For "4:spam"
     * at 0 that is ("spam", 6). The length counts bytes before UTF-8 decoding.
     */
    private fun bStr(b: ByteArray, start: Int): Pair<String, Int> {
        val colon = indexOfFirstFrom(b, start, ':'.code.toByte())
        val len = String(b, start, colon - start, Charsets.UTF_8).toInt()
        val s = String(b, colon + 1, len, Charsets.UTF_8)
        return s to colon + 1 + len
    }

    /**
     * Returns the offset just past any bencoded value. Dictionaries are skipped like lists, since
     * their keys and values are themselves plain values.
     */
    private fun bSkip(b: ByteArray, start: Int): Int = when (b[start].toInt().toChar()) {
        'd', 'l' -> {
            var p = start + 1
            while (b[p].toInt().toChar() != 'e') p = bSkip(b, p)
            p + 1
        }
        'i' -> indexOfFirstFrom(b, start, 'e'.code.toByte()) + 1
        else -> bStr(b, start).second
    }

    /**
     * Recurses into nested lists and collects every string. Integers and dictionaries are skipped.
     */
    private fun bStrings(b: ByteArray, start: Int, out: MutableCollection<String>): Int =
        when (b[start].toInt().toChar()) {
            'l' -> {
                var p = start + 1
                while (b[p].toInt().toChar() != 'e') p = bStrings(b, p, out)
                p + 1
            }
            in '0'..'9' -> {
                val (s, next) = bStr(b, start)
                out.add(s)
                next
            }
            else -> bSkip(b, start)
        }

    /**
     * The info-hash is the SHA-1 of the info value's exact raw bytes. That is why offsets are only
     * skipped over and never decoded and re-encoded. Without an info key, or on malformed input,
     * the result is null.
     */
    fun infoHashOfTorrent(bytes: ByteArray): String? {
        // Returns the offset just past the bencoded value at start; strings are not decoded
        fun skip(b: ByteArray, start: Int): Int = when (b.getOrNull(start)?.toInt()?.toChar()) {
            'i' -> indexOfFirstFrom(b, start, 'e'.code.toByte()) + 1
            'l', 'd' -> {
                var p = start + 1
                while (b[p].toInt().toChar() != 'e') p = skip(b, p)
                p + 1
            }
            in '0'..'9' -> {
                val colon = indexOfFirstFrom(b, start, ':'.code.toByte())
                colon + 1 + String(b, start, colon - start, Charsets.UTF_8).toInt()
            }
            else -> throw IllegalArgumentException("bencode")
        }
        return runCatching {
            var pos = 0
            require(bytes[pos].toInt().toChar() == 'd'); pos++
            while (bytes[pos].toInt().toChar() != 'e') {
                val afterKey = skip(bytes, pos)
                val colon = indexOfFirstFrom(bytes, pos, ':'.code.toByte())
                // ISO-8859-1 maps each byte to one char, so the key compares byte-for-byte.
                val key = String(bytes, colon + 1, afterKey - colon - 1, Charsets.ISO_8859_1)
                pos = afterKey
                val valueStart = pos
                val valueEnd = skip(bytes, valueStart)
                pos = valueEnd
                if (key == "info") {
                    // Hashes the byte range [valueStart, valueEnd) and returns 40 lowercase hex
                    // characters.
                    val digest = MessageDigest.getInstance("SHA-1").digest(bytes.copyOfRange(valueStart, valueEnd))
                    return digest.joinToString("") { "%02x".format(it) }
                }
            }
            null
        }.getOrNull()
    }

    /**
     * Returns -1 when the byte does not occur from `from` onward.
     */
    private fun indexOfFirstFrom(b: ByteArray, from: Int, value: Byte): Int {
        for (i in from until b.size) if (b[i] == value) return i
        return -1
    }

    /**
     * Lowercases, folds ё to е, and collapses each run of non-letters and non-digits into one
     * space. For example, "Ёлки-2 (2010)" becomes "елки 2 2010".
     */
    fun normalize(s: String?): String =
        (s ?: "").lowercase(Locale.ROOT).replace('ё', 'е').replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    /** Подходит ли торрент-релиз под то, что ищем */
    fun relevant(
        item: Item,
        names: List<String>,
        year: Int?,
        series: Boolean,
        byImdb: Boolean,
        imdb: String?,
    ): Boolean {
        // When both IMDb ids are known, they alone decide the result.
        if (item.imdb != null && imdb != null) return item.imdb == imdb
        // Space padding makes the name check match whole words only.
        val t = " " + normalize(item.title) + " "
        // Names shorter than two characters after normalizing are ignored.
        val ok = names.map(::normalize).filter { it.length >= 2 }.any { t.contains(" $it ") }
        if (!ok) return false
        // For series, or when no year is given, a name match is enough.
        if (series || year == null) return true
        // Finds standalone four-digit years from 1900 to 2099 in the padded title.
        val years = Regex("(?<=\\s)(19|20)\\d{2}(?=\\s)").findAll(t).map { it.value.toInt() }.toList()
        // A title with no year is accepted only when the search was by IMDb id.
        if (years.isEmpty()) return byImdb
        // Allows one year either way, so 2010 accepts titles marked 2009 to 2011.
        return years.any { it in (year - 1)..(year + 1) }
    }

    /**
     * Checked in order with the first match winning, so "2160p 1080p" is labelled 4K.
     */
    private val QUALITY = listOf(
        "(?i)\\b(2160p|4k|uhd)\\b".toRegex() to "4K",
        "(?i)\\b1440p\\b".toRegex() to "1440p",
        "(?i)\\b1080[pi]\\b".toRegex() to "1080p",
        "(?i)\\b720p\\b".toRegex() to "720p",
        "(?i)\\b(480p|dvdrip|sd)\\b".toRegex() to "SD",
    )

    fun qualityOf(title: String): String? = QUALITY.firstOrNull { it.first.containsMatchIn(title) }?.second

    /**
     * Uses binary units. 1_610_612_736 bytes gives "1.50 GB", and 734_003_200 bytes gives "700 MB"
     * because of integer division.
     */
    fun sizeText(bytes: Long): String {
        val gb = bytes / 1_073_741_824.0
        return if (gb >= 1) "%.2f GB".format(Locale.US, gb) else "${bytes / 1_048_576} MB"
    }

    /**
     * Keeps items that have a hash and either unknown or positive seeders. It keeps the first item
     * per hash, sorts by seeders with unknown as 0, and caps the count at limit.
     */
    fun streams(items: List<Item>, sourceName: String, sourceId: String, limit: Int = 60): JsonArray {
        val arr = JsonArray()
        items.filter { it.infoHash != null && (it.seeders ?: 1) > 0 }
            .distinctBy { it.infoHash }
            .sortedByDescending { it.seeders ?: 0 }
            .take(limit)
            .forEach { item ->
                val hash = item.infoHash!!
                val bits = listOfNotNull(
                    item.seeders?.let { "👤 $it" },
                    item.size?.let { "💾 ${sizeText(it)}" },
                    item.indexer?.let { "⚙️ $it" },
                ).joinToString(" ")
                val o = JsonObject()
                // Source name and detected quality go on separate lines. The quality line is left
                // out when none is detected.
                o.addProperty("name", listOfNotNull(sourceName, qualityOf(item.title)).joinToString("\n"))
                // The stats line is dropped when an item has no seeders, size or indexer.
                o.addProperty("title", listOf(item.title, bits).filter { it.isNotBlank() }.joinToString("\n"))
                o.addProperty("infoHash", hash)
                // Trackers from the magnet come first, then the item's own, deduplicated. A DHT
                // source is always added last.
                val sources = JsonArray()
                (trackersFromMagnet(item.magnet) + item.trackers).distinct()
                    .forEach { sources.add("tracker:$it") }
                sources.add("dht:$hash")
                o.add("sources", sources)
                val hints = JsonObject()
                // The bingeGroup is tied to the source id, so it stays the same across episodes
                // from that source.
                hints.addProperty("bingeGroup", "kh-tz-$sourceId")
                hints.addProperty("notWebReady", true)
                o.add("behaviorHints", hints)
                arr.add(o)
            }
        return arr
    }
}
