/*
 * Turns KinoPub JSON into immutable data classes and then into playable stream objects. Search
 * results are filtered by IMDb id, with ids normalized by imdbOf. The chosen item is flattened by
 * parseItem into one list of videos, in which movie videos have no season. pickVideo then selects
 * one video. streams ranks its files by tier and height and emits an HLS entry and a direct-file
 * entry through stream. There is no mutable state, and the private JSON helpers return null when a
 * key is missing or holds the wrong JSON kind.
 */
package com.sysalin.tv.kinohub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * KinoPub data extraction: /items/search matching by IMDb id, /items/{id}
 * parsing, and building the playable stream objects.
 */
object KinoPubModel {
    data class Audio(
        val lang: String?,
        val type: String?,
        val author: String?,
        val codec: String?,
        val channels: Int?,
    )

    data class Subtitle(
        val lang: String?,
        val url: String?,
        val forced: Boolean,
    )

    data class File(
        val quality: String?,
        val codec: String?,
        val width: Int?,
        val height: Int?,
        /** urls map, e.g. http / hls / hls2 / hls4 */
        val urls: Map<String, String>,
    )

    data class Video(
        val id: Long,
        val season: Int?,
        val episode: Int?,
        val audios: List<Audio>,
        val subtitles: List<Subtitle>,
        val files: List<File>,
    )

    data class Item(
        val id: Long,
        val title: String,
        val year: Int?,
        val type: String?,
        val imdb: String?,
        val videos: List<Video>,
    )

    /** IMDb id as "tt..." (the API may return the numeric part). */
    fun imdbOf(element: JsonElement?): String? {
        /**
         * runCatching returns null when asString throws, as it does for objects and arrays, so bad
         * input yields null instead of an exception.
         */
        runCatching { element?.takeIf { !it.isJsonNull }?.asString }.getOrNull()
            ?.trim()
            ?.let { value ->
                if (value.startsWith("tt")) return value
                // A numeric id is zero-padded to seven digits: 133093 becomes "tt0133093", while
                // an 8-digit number keeps its length. Zero, negative and non-numeric text give
                // null.
                value.toLongOrNull()?.takeIf { it > 0 }
                    ?.let { return "tt%07d".format(it) }
            }
        return null
    }

    /** The first /items/search entry that belongs to the given IMDb id. */
    fun matchByImdb(results: JsonArray?, imdb: String): JsonObject? {
        return matchAllByImdb(results, imdb).firstOrNull()
    }

    /** All /items/search entries of one IMDb id, with "4k" entries last. */
    fun matchAllByImdb(results: JsonArray?, imdb: String): List<JsonObject> {
        results ?: return emptyList()
        // Entries that are not objects are dropped. sortedBy is stable, so entries keep their
        // search order within each group and only those with type "4k" move to the end.
        return results.mapNotNull { it.takeIf(JsonElement::isJsonObject)?.asJsonObject }
            .filter { imdbOf(it["imdb"]) == imdb }
            .sortedBy { obj ->
                val isPremium = (obj["type"] as? JsonPrimitive)?.asString?.equals("4k", ignoreCase = true) == true
                if (isPremium) 1 else 0
            }
    }

    /** Movies: top-level videos. Series: seasons[].episodes[] flattened. */
    fun parseItem(obj: JsonObject): Item {
        // Top-level videos are added first, with season null, and season episodes follow in array
        // order.
        val videos = buildList {
            obj.arr("videos")?.forEach { el ->
                el.obj()?.let { add(parseVideo(it, null)) }
            }
            obj.arr("seasons")?.forEach { si ->
                val season = si.obj() ?: return@forEach
                val seasonNumber = season.int("number")
                season.arr("episodes")?.forEach { ei ->
                    val episode = ei.obj() ?: return@forEach
                    // An episode's own "snumber" overrides the season's "number". If both are
                    // missing, the season is null, so parseVideo also drops the episode number and
                    // the video looks like a movie video to pickVideo.
                    add(parseVideo(episode, episode.int("snumber") ?: seasonNumber))
                }
            }
        }
        // A missing id becomes 0 and a missing title becomes an empty string, so parsing never
        // fails on absent fields.
        return Item(
            id = obj.long("id") ?: 0L,
            title = obj.str("title").orEmpty(),
            year = obj.int("year"),
            type = obj.str("type"),
            imdb = imdbOf(obj["imdb"]),
            videos = videos,
        )
    }

    private fun parseVideo(v: JsonObject, season: Int?): Video = Video(
        id = v.long("id") ?: 0L,
        season = season,
        episode = if (season != null) v.int("number") else null,
        audios = parseAudios(v.arr("audios")),
        subtitles = parseSubtitles(v.arr("subtitles")),
        files = parseFiles(v.arr("files")),
    )

    /**
     * Audio type and author are read from the "title" field of nested objects, and non-object
     * array elements are skipped.
     */
    fun parseAudios(arr: JsonArray?): List<Audio> =
        arr?.mapNotNull { it.obj() }?.map { a ->
            Audio(
                lang = a.str("lang"),
                type = a.obj("type")?.str("title"),
                author = a.obj("author")?.str("title"),
                codec = a.str("codec"),
                channels = a.int("channels"),
            )
        }.orEmpty()

    fun parseSubtitles(arr: JsonArray?): List<Subtitle> =
        arr?.mapNotNull { it.obj() }?.map { s ->
            Subtitle(
                lang = s.str("lang"),
                url = s.str("url"),
                forced = s["forced"]?.let { p -> runCatching { p.asBoolean == true }.getOrNull() == true } == true,
            )
        }.orEmpty()

    fun parseFiles(arr: JsonArray?): List<File> =
        arr?.mapNotNull { it.obj() }?.map { f ->
            val urlsObj = f.obj("urls") ?: f.obj("url")
            val urls = urlsObj?.entrySet()
                ?.mapNotNull { (k, p) ->
                    runCatching { p.asString }.getOrNull()?.takeIf { it.startsWith("http") }?.let { k to it }
                }
                ?.toMap().orEmpty()
            File(
                quality = f.str("quality"),
                codec = f.str("codec"),
                width = f.int("w"),
                height = f.int("h"),
                urls = urls,
            )
        }.orEmpty()

    /** The requested episode, or for movies the first video without a season. */
    fun pickVideo(item: Item, season: Int?, episode: Int?): Video? =
        if (season != null && episode != null) {
            // An episode request needs both numbers, and no match gives null rather than a
            // fallback.
            item.videos.firstOrNull { it.season == season && it.episode == episode }
        } else {
            // Prefers a season-less video and otherwise takes the first video of any kind, which
            // is null only when the list is empty.
            item.videos.firstOrNull { it.season == null } ?: item.videos.firstOrNull()
        }

    /** Label of the form "<LANG> <type> · <author>", e.g. "RUS" or "RUS AVO". */
    fun audioLabel(a: Audio): String {
        // The language is cut to three letters and uppercased, so lang "rus" with type "AVO" and
        // author "X" gives "RUS AVO · X". When every part is blank the result is "".
        val lang = a.lang?.takeIf { it.isNotBlank() }?.take(3)?.uppercase()
        val mod = listOfNotNull(a.type?.takeIf { it.isNotBlank() }, a.author?.takeIf { it.isNotBlank() })
            .joinToString(" · ").takeIf { it.isNotBlank() }
        return listOfNotNull(lang, mod).joinToString(" ")
    }

    /**
     * Without a height, the first 3–4 digit run in quality is used, so "1080p" gives 1080; with
     * neither, the result is 0.
     */
    private fun height(f: File): Int =
        f.height ?: Regex("""\d{3,4}""").find(f.quality.orEmpty())?.value?.toIntOrNull() ?: 0

    /**
     * Quality tier from the frame dimensions:
     * - w < 1200 && h < 700  -> height (720x400 -> 400)
     * - w < 1800 && h < 1000 -> 720
     * - w < 3200 && h < 1800 -> 1080
     * - otherwise            -> 2160
     */
    fun tier(f: File): Int {
        // A missing width counts as 0, so the tier then depends on height alone.
        val w = f.width ?: 0
        val h = height(f)
        return when {
            // For example, 1920x1080 passes the outer test but fails w < 1800, giving 1080.
            // 1280x720 fails w < 1200, giving 720.
            w < 3200 && h < 1800 -> if (w < 1800 && h < 1000) {
                if (w < 1200 && h < 700) h else 720
            } else {
                1080
            }
            else -> 2160
        }
    }

    /** Quality label for the info line; null when undetermined. */
    fun qualityLabel(tier: Int): String? = when {
        // 2160 gives "4K", 480 gives "480p", and 0 gives null.
        tier >= 2160 -> "4K"
        tier > 0 -> "${tier}p"
        else -> null
    }

    /**
     * Stream objects (name/title/description/url/subtitles/behaviorHints):
     * the HLS master first, then the best file's direct URL.
     */
    fun streams(
        video: Video,
        files: List<File>,
        subtitles: List<Subtitle>,
    ): JsonArray {
        val out = JsonArray()
        // Sorting by tier, then raw height, puts the best file first; this order also decides
        // which file supplies the HLS URL.
        val sorted = files.sortedWith(compareByDescending<File> { tier(it) }.thenByDescending { height(it) })
        // With no files, the result is an empty array.
        val best = sorted.firstOrNull() ?: return out
        // hls4 master from any file, else hls2/hls.
        val hls4 = sorted.asSequence().mapNotNull { it.urls["hls4"] }.firstOrNull()
        val hls = hls4
            ?: sorted.asSequence().mapNotNull { it.urls["hls2"] ?: it.urls["hls"] }.firstOrNull()
        val quality = qualityLabel(tier(best))
        // Codec matching ignores case, and a null codec never matches.
        val hevc = sorted.any { it.codec.equals("h265", true) || it.codec.equals("hevc", true) }
        // Any track with six or more channels turns on the "5.1" flag.
        val hasSurround51 = video.audios.any { (it.channels ?: 0) >= 6 }
        // Labels are joined one per line with blanks and duplicates removed, and an empty result
        // becomes null so that stream omits the description.
        val audioList = video.audios.map { audioLabel(it) }.filter { it.isNotBlank() }.distinct().joinToString("\n").ifBlank { null }

        // Subtitles without a URL are skipped. The index comes from the filtered list, so two
        // tracks in the same language still get distinct ids. The same array is shared by both
        // stream entries.
        val subs = JsonArray()
        subtitles.filter { !it.url.isNullOrBlank() }.forEachIndexed { i, s ->
            subs.add(JsonObject().apply {
                addProperty("id", "kp-${s.lang ?: "und"}-$i")
                addProperty("url", s.url)
                addProperty("lang", s.lang ?: "und")
            })
        }

        // The API's quality label (else the tier label) plus codec/audio flags.
        val qlabel = best.quality?.takeIf { it.isNotBlank() } ?: quality
        fun flags(): List<String> = listOfNotNull(qlabel, if (hevc) "HEVC" else null, if (hasSurround51) "5.1" else null)

        // Primary: HLS master.
        hls?.let { m3u8 ->
            val typeLabel = if (hls4 != null) "HLS4" else "HLS"
            // The title reads "HLS4" only when some file offered an hls4 URL; hls2 and hls are
            // both labelled "HLS".
            out.add(stream(quality, audioList, subs, m3u8, (listOf(typeLabel) + flags()).joinToString(" · "), "kinopub"))
        }
        // Then: the best file's direct URL.
        best.urls["http"]?.let { file ->
            out.add(stream(quality, audioList, subs, file, (listOf("Файл") + flags()).joinToString(" · "), "kinopub-file"))
        }
        // The array holds at most two entries, HLS first, and is empty when the best file has no
        // "http" URL and no file has an HLS URL.
        return out
    }

    private fun stream(
        quality: String?,
        audios: String?,
        subs: JsonArray,
        url: String,
        typeText: String,
        bingeGroup: String,
    ): JsonObject = JsonObject().apply {
        // A known quality goes on a second line, as in "KinoPub\n1080p"; otherwise the name is
        // just "KinoPub".
        addProperty("name", listOfNotNull("KinoPub", quality).joinToString("\n"))
        addProperty("title", typeText)
        if (audios != null) addProperty("description", audios)
        addProperty("url", url)
        // Empty description and subtitles are left out rather than written as null or as empty
        // values.
        if (subs.size() > 0) add("subtitles", subs)
        add("behaviorHints", JsonObject().apply {
            addProperty("bingeGroup", bingeGroup)
            // The bingeGroup value differs between the HLS and file entries, while notWebReady is
            // set on every stream.
            addProperty("notWebReady", true)
        })
    }

    // --- JSON helpers -------------------------------------------------------

    private fun JsonElement.obj(): JsonObject? = takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.obj(key: String): JsonObject? = get(key)?.obj()
    private fun JsonObject.arr(key: String): JsonArray? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray

    /**
     * A primitive is returned as text, so numbers come back as strings and can be parsed by long
     * and int.
     */
    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Only whole-number text parses, so "12.0" gives null here.
     */
    private fun JsonObject.long(key: String): Long? = str(key)?.toLongOrNull()
    /**
     * The value goes through Double and is truncated, so "7.9" gives 7 and "3.0" gives 3.
     */
    private fun JsonObject.int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
}
