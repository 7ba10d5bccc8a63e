// Stand-in for a Stremio-protocol addon, mounted at <url>/addons (the app's "addons" service):
// manifest.json, catalog (with the skip, search and genre extras, page by page), meta (series with
// their videos), stream and subtitles, over the titles of data/catalog.json; and the files it hands
// out: a playable WAV per title or episode, SRT subtitles made from the synopsis, PNG artwork. One
// title (P2P_TITLE) also lists its catalogue torrent as a stream with an info hash and no url, and a
// title with a YouTube trailer (Static Bloom) that trailer as a stream with a ytId and no url. A
// title with `link_seconds` (Harbour Lights) gets links that expire: 403 after that many seconds.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class StremioAddon(private val catalog: JsonObject) : LocalService {
    private val titles = catalog["titles"]!!.jsonArray.map { it.jsonObject }
    private val pageSize = catalog["page_size"]!!.jsonPrimitive.int
    private val languages = catalog["subtitle_languages"]!!.jsonArray.map { it.jsonPrimitive.content }

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET") return null
        val base = request.origin + MOUNT
        val path = request.path.trimStart('/')
        if (path == "manifest.json") return LocalHttpServer.json(manifest())
        if (path.startsWith("files/")) return file(path.removePrefix("files/"), request)
        // {resource}/{type}/{id}[/{extra}].json
        val parts = path.removeSuffix(".json").split('/')
        if (parts.size !in 3..4) return null
        val (resource, type, id) = parts
        val extra = parts.getOrNull(3)?.split('&')?.associate { it.substringBefore('=') to it.substringAfter('=', "") }.orEmpty()
        return when (resource) {
            "catalog" -> catalogPage(type, id, extra, base)
            "meta" -> LocalHttpServer.json(buildJsonObject { put("meta", title(type, id)?.let { meta(it, base) } ?: JsonNull) })
            "stream" -> LocalHttpServer.json(buildJsonObject { put("streams", streams(type, id, base)) })
            "subtitles" -> LocalHttpServer.json(buildJsonObject { put("subtitles", subtitles(type, id, base)) })
            else -> null
        }
    }

    private fun manifest() = buildJsonObject {
        val addon = catalog["addon"]!!.jsonObject
        addon.forEach { (key, value) -> put(key, value) }
        put("types", JsonArray(listOf(JsonPrimitive("movie"), JsonPrimitive("series"))))
        put("idPrefixes", JsonArray(listOf(JsonPrimitive(ID_PREFIX))))
        put("resources", JsonArray(listOf("catalog", "meta", "stream", "subtitles").map(::JsonPrimitive)))
        put(
            "catalogs",
            buildJsonArray {
                for (type in listOf("movie", "series")) {
                    add(
                        buildJsonObject {
                            put("type", type)
                            put("id", "local-$type")
                            put("name", "Local ${if (type == "movie") "Movies" else "Series"}")
                            put(
                                "extra",
                                buildJsonArray {
                                    add(buildJsonObject { put("name", "search") })
                                    add(buildJsonObject { put("name", "skip") })
                                    add(
                                        buildJsonObject {
                                            put("name", "genre")
                                            put("options", JsonArray(genres(type).map(::JsonPrimitive)))
                                        },
                                    )
                                },
                            )
                        },
                    )
                }
            },
        )
    }

    private fun genres(type: String) =
        titles.filter { it.string("type") == type }.flatMap { t -> t["genres"]!!.jsonArray.map { it.jsonPrimitive.content } }.distinct().sorted()

    /** The catalog's titles that match the search words and the genre, newest first, a page from skip on. */
    private fun catalogPage(type: String, id: String, extra: Map<String, String>, base: String): NanoHTTPD.Response? {
        if (id != "local-$type") return null
        val words = extra["search"]?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
        val genre = extra["genre"]
        val matches = titles
            .filter { it.string("type") == type }
            .filter { t -> genre == null || t["genres"]!!.jsonArray.any { it.jsonPrimitive.content.equals(genre, ignoreCase = true) } }
            .filter { t -> words.all { w -> t.string("name")!!.lowercase().contains(w) || t.string("description")!!.lowercase().contains(w) } }
            .sortedByDescending { it["year"]!!.jsonPrimitive.int }
        val skip = extra["skip"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val page = matches.drop(skip).take(pageSize)
        return LocalHttpServer.json(
            buildJsonObject {
                put("metas", JsonArray(page.map { preview(it, base) }))
                put("hasMore", skip + page.size < matches.size)
            },
        )
    }

    private fun title(type: String, id: String) = titles.firstOrNull { it.string("type") == type && it.string("id") == id }

    private fun preview(t: JsonObject, base: String) = buildJsonObject {
        val id = t.string("id")!!
        put("id", id)
        put("type", t.string("type"))
        put("name", t.string("name"))
        put("poster", "$base/files/image/$id/poster.png")
        put("posterShape", "poster")
        put("background", "$base/files/image/$id/background.png")
        put("description", t.string("description"))
        put("releaseInfo", t["year"].toString())
        put("imdbRating", t.string("imdbRating"))
        put("genres", t["genres"]!!)
    }

    private fun meta(t: JsonObject, base: String): JsonObject {
        val id = t.string("id")!!
        return JsonObject(
            preview(t, base) + buildJsonObject {
                put("logo", "$base/files/image/$id/logo.png")
                put("runtime", t.string("runtime"))
                put("released", "${t["year"]}-01-01T00:00:00.000Z")
                put("director", t["director"]!!)
                put("cast", t["cast"]!!)
                if (t.string("type") == "series") put("videos", JsonArray(episodes(t, base).map { it.second } + upcoming(t, base)))
            },
        )
    }

    /** A season's "upcoming" episodes, after its others, airing a month from today. */
    private fun upcoming(t: JsonObject, base: String) = t["seasons"]!!.jsonArray.flatMap { s ->
        val season = s.jsonObject["season"]!!.jsonPrimitive.int
        val after = s.jsonObject["episodes"]!!.jsonArray.size
        s.jsonObject["upcoming"]?.jsonArray.orEmpty().mapIndexed { index, name ->
            buildJsonObject {
                put("id", "${t.string("id")}:$season:${after + index + 1}")
                put("title", name.jsonPrimitive.content)
                put("season", season)
                put("episode", after + index + 1)
                put("released", "${LocalDate.now().plusMonths(1)}T00:00:00.000Z")
                put("thumbnail", "$base/files/image/${t.string("id")}/background.png")
            }
        }
    }

    /** (video id, video) of each episode, a week apart from the first airing. */
    private fun episodes(t: JsonObject, base: String = ""): List<Pair<String, JsonObject>> {
        var aired = LocalDate.parse(t.string("first_aired"))
        val id = t.string("id")!!
        return t["seasons"]!!.jsonArray.flatMap { s ->
            val season = s.jsonObject["season"]!!.jsonPrimitive.int
            s.jsonObject["episodes"]!!.jsonArray.mapIndexed { index, name ->
                val videoId = "$id:$season:${index + 1}"
                val video = buildJsonObject {
                    put("id", videoId)
                    put("title", name.jsonPrimitive.content)
                    put("season", season)
                    put("episode", index + 1)
                    put("released", "${aired}T00:00:00.000Z")
                    put("thumbnail", "$base/files/image/$id/background.png")
                }
                aired = aired.plusWeeks(1)
                videoId to video
            }
        }
    }

    /** The title or episode [videoId] names, with its display name; null when there is none. */
    private fun video(type: String, videoId: String): Pair<JsonObject, String>? {
        val t = title(type, videoId.substringBefore(':')) ?: return null
        if (type == "movie") return (t to t.string("name")!!).takeIf { videoId == t.string("id") }
        val episode = episodes(t).firstOrNull { it.first == videoId }?.second ?: return null
        return t to "${t.string("name")} S${episode["season"]}E${episode["episode"]} ${episode.string("title")}"
    }

    private fun streams(type: String, videoId: String, base: String): JsonArray {
        val (t, label) = video(type, videoId) ?: return JsonArray(emptyList())
        val file = fileName(videoId)
        // A title with "lost_release" also lists a release whose file is gone (404), for the player's
        // error, and one whose file no extractor reads (a format error, which offers mpv).
        val lost = t.string("lost_release")?.let { release ->
            listOf("removed" to "$base/files/media/lost/$file.wav", "damaged" to "$base/files/media/damaged/$file.mkv").map { (state, url) ->
                buildJsonObject {
                    put("name", "${catalog["addon"]!!.jsonObject.string("name")}\n$release")
                    put("title", "$label\nfile $state")
                    put("url", url)
                }
            }
        }.orEmpty()
        return JsonArray(
            listOfNotNull(
                buildJsonObject {
                    put("name", "${catalog["addon"]!!.jsonObject.string("name")}\nWAV")
                    put("title", "$label\n8 kHz mono · ${MEDIA_SECONDS}s")
                    put("url", "$base/files/media/$file.wav" + linkSuffix(videoId))
                    put(
                        "behaviorHints",
                        buildJsonObject {
                            put("bingeGroup", "sysalin-local-wav")
                            put("filename", "$file.wav")
                            put("videoSize", media(videoId).size)
                        },
                    )
                },
                torrent(videoId)?.let { t ->
                    val (path, _) = t.files.first { it.second == videoId }
                    buildJsonObject {
                        put("name", "${catalog["addon"]!!.jsonObject.string("name")}\nP2P")
                        put("title", "$label\n${t.name}")
                        put("infoHash", t.hash)
                        put("fileIdx", t.files.indexOfFirst { it.second == videoId })
                        put("behaviorHints", buildJsonObject { put("bingeGroup", "sysalin-local-p2p"); put("filename", path.substringAfterLast('/')) })
                    }
                },
                // A title with a YouTube trailer also lists it as a YouTube stream: a ytId and no url.
                t.string("youtube_trailer")?.let { ytId ->
                    buildJsonObject {
                        put("name", "${catalog["addon"]!!.jsonObject.string("name")}\nYouTube")
                        put("title", "$label\ntrailer")
                        put("ytId", ytId)
                    }
                },
            ) + lost,
        )
    }

    /** The catalogue's torrent holding [videoId], listed as a torrent stream for [P2P_TITLE] only. */
    private fun torrent(videoId: String) =
        if (videoId.substringBefore(':') == P2P_TITLE) catalogue.torrents.firstOrNull { t -> t.files.any { it.second == videoId } } else null

    private val catalogue by lazy { Catalogue(catalog) }

    private fun subtitles(type: String, videoId: String, base: String): JsonArray {
        video(type, videoId) ?: return JsonArray(emptyList())
        return JsonArray(
            languages.map { lang ->
                buildJsonObject {
                    put("id", "${fileName(videoId)}-$lang")
                    put("url", "$base/files/subtitles/${fileName(videoId)}.$lang.srt")
                    put("lang", lang)
                }
            },
        )
    }

    private fun file(path: String, request: HttpRequest): NanoHTTPD.Response? {
        val (kind, rest) = path.split('/', limit = 2).takeIf { it.size == 2 } ?: return null
        return when (kind) {
            "media" -> {
                if (rest.startsWith("damaged/")) return LocalHttpServer.bytes(ByteArray(64 * 1024), "video/x-matroska", request.headers["range"])
                val videoId = videoIdOf(rest.removeSuffix(".wav"))
                video(if (':' in videoId) "series" else "movie", videoId) ?: return null
                val until = request.query["until"]?.toLongOrNull()
                if (until != null && until < System.currentTimeMillis() / 1000) {
                    println("[addon] expired link refused: ${request.path}?until=$until")
                    return LocalHttpServer.error(NanoHTTPD.Response.Status.FORBIDDEN, "link expired")
                }
                LocalHttpServer.bytes(media(videoId), "audio/wav", request.headers["range"])
            }
            "subtitles" -> {
                val (name, lang) = rest.removeSuffix(".srt").split('.', limit = 2).takeIf { it.size == 2 } ?: return null
                val videoId = videoIdOf(name)
                val (t, label) = video(if (':' in videoId) "series" else "movie", videoId) ?: return null
                if (lang !in languages) return null
                val lines = listOf("[$lang] $label") + t.string("description")!!.split(". ").map { it.trim().removeSuffix(".") + "." }
                LocalHttpServer.text(MediaFiles.srt(lines, MEDIA_SECONDS / lines.size), "application/x-subrip")
            }
            "image" -> {
                val t = titles.firstOrNull { it.string("id") == rest.substringBefore(':').substringBefore('/') } ?: return null
                val rgb = t.string("color")!!.removePrefix("#").toInt(16)
                val (w, h) = if (rest.endsWith("poster.png")) 40 to 60 else 64 to 36
                LocalHttpServer.bytes(MediaFiles.png(w, h, rgb), "image/png")
            }
            else -> null
        }
    }

    /** A title with `link_seconds` hands out links that stop playing that long after (`?until=<epoch s>`). */
    private fun linkSuffix(videoId: String): String {
        val seconds = titles.firstOrNull { it.string("id") == videoId }?.get("link_seconds")?.jsonPrimitive?.intOrNull ?: return ""
        return "?until=${System.currentTimeMillis() / 1000 + seconds}"
    }

    /** The sound of a title or episode: its own tone, so two files differ. */
    private fun media(videoId: String): ByteArray = MediaFiles.wav(MEDIA_SECONDS, 220 + (videoId.hashCode() and 0xff))

    private fun fileName(videoId: String) = videoId.replace(':', '_')

    private fun videoIdOf(fileName: String) = fileName.replace('_', ':')

    internal companion object {
        const val MOUNT = "/addons"
        const val ID_PREFIX = "tt99"
        const val MEDIA_SECONDS = 6
        const val P2P_TITLE = "tt9900002"
    }
}

/** One episode of a catalogue series: each airs a week after the one before, from first_aired on. */
internal class CatalogEpisode(val season: Int, val number: Int, val name: String, val aired: LocalDate)

/**
 * The catalogue with [count] short movies made here, "Zoetrope Reel 1" on: older than every listed
 * title, with few votes and no genres or people, so they come last in every listing and the
 * listed titles keep their places. With them the movie catalogue, a search for "reel" and the
 * media servers' Movies shelf (50 a page) run over several pages.
 */
internal fun JsonObject.withReels(count: Int = 60): JsonObject {
    val reels = (1..count).map { n ->
        buildJsonObject {
            put("id", "tt99${10000 + n}")
            put("tmdb_id", 991000 + n)
            put("votes", n)
            put("type", "movie")
            put("name", "Zoetrope Reel $n")
            put("year", 1950 + n % 40)
            put("runtime", "10 min")
            put("genres", JsonArray(emptyList()))
            put("imdbRating", "5.0")
            put("color", "#%06X".format(0x303030 + n * 0x020304))
            put("director", JsonArray(emptyList()))
            put("cast", JsonArray(emptyList()))
            put("description", "Reel $n of a film archive, restored.")
        }
    }
    return JsonObject(this + ("titles" to JsonArray(this["titles"]!!.jsonArray + reels)))
}

/**
 * The titles of data/catalog.json as the other replacements (TMDB, Trakt, Simkl, MDBList, the debrid
 * services, the media server) look them up: by IMDb id (the title's "id"), TMDB id or TVDB id.
 */
internal class Catalogue(val data: JsonObject) {
    val titles = data["titles"]!!.jsonArray.map { it.jsonObject }

    /** Everyone in the casts and among the directors, by name; a person's id is 880000 + their place. */
    val people: List<String> = titles.flatMap { t -> (t["director"]!!.jsonArray + t["cast"]!!.jsonArray).map { it.jsonPrimitive.content } }
        .distinct().sorted()

    fun personId(name: String) = 880000 + people.indexOf(name)

    fun byImdb(id: String?) = titles.firstOrNull { it.string("id") == id }

    fun byTmdb(id: Int?, series: Boolean? = null) =
        titles.firstOrNull { it.int("tmdb_id") == id && (series == null || isSeries(it) == series) }

    fun byTvdb(id: Int?) = id?.let { titles.firstOrNull { t -> t.int("tvdb_id") == it } }

    fun isSeries(t: JsonObject) = t.string("type") == "series"

    fun episodes(t: JsonObject): List<CatalogEpisode> {
        if (!isSeries(t)) return emptyList()
        var aired = LocalDate.parse(t.string("first_aired"))
        return t["seasons"]!!.jsonArray.flatMap { s ->
            val season = s.jsonObject["season"]!!.jsonPrimitive.int
            s.jsonObject["episodes"]!!.jsonArray.mapIndexed { index, name ->
                CatalogEpisode(season, index + 1, name.jsonPrimitive.content, aired).also { aired = aired.plusWeeks(1) }
            }
        }
    }

    /** Release day: a series' first airing, a movie's New Year's Day of its year. */
    fun released(t: JsonObject): LocalDate = t.string("first_aired")?.let(LocalDate::parse) ?: LocalDate.of(t.int("year")!!, 1, 1)

    fun runtimeMinutes(t: JsonObject) = t.string("runtime")!!.substringBefore(' ').toInt()

    fun names(t: JsonObject, field: String) = t[field]!!.jsonArray.map { it.jsonPrimitive.content }

    /**
     * The skip segments ("recap", "intro", "outro": start and end in ms) of a title's episode (a
     * movie: episode 1), from its "skip_segments"; a season's first episode has no recap.
     */
    fun segments(t: JsonObject, season: Int?, episode: Int): Map<String, LongRange> {
        val all = (t["skip_segments"] as? JsonObject) ?: return emptyMap()
        if (isSeries(t) && episodes(t).none { it.season == season && it.number == episode }) return emptyMap()
        if (!isSeries(t) && episode != 1) return emptyMap()
        return all.filterKeys { it != "recap" || episode > 1 }
            .mapValues { (_, v) -> v.jsonArray.let { it[0].jsonPrimitive.content.toLong()..it[1].jsonPrimitive.content.toLong() } }
    }

    /**
     * The torrents the debrid replacements hold (all cached): one per movie and one per season,
     * info hash SHA-1 of "sysalin:<IMDb id>[:<season>]" in lower-case hex, each file the addon's
     * WAV of a title or episode (video id "tt…" or "tt…:season:episode"). The files are named as a
     * release names them (".mkv", as the app's debrid file selection takes video files only); their
     * links serve the WAV.
     */
    val torrents: List<CatalogTorrent> by lazy {
        titles.flatMap { t ->
            val id = t.string("id")!!
            val name = t.string("name")!!
            if (!isSeries(t)) {
                listOf(CatalogTorrent(sha1("sysalin:$id"), "$name (${t.int("year")})", listOf("$name (${t.int("year")}).mkv" to id)))
            } else {
                episodes(t).groupBy { it.season }.map { (season, eps) ->
                    val folder = "$name S%02d".format(season)
                    CatalogTorrent(
                        sha1("sysalin:$id:$season"),
                        folder,
                        eps.map { e -> "$folder/$name S%02dE%02d %s.mkv".format(e.season, e.number, e.name) to "$id:${e.season}:${e.number}" },
                    )
                }
            }
        }
    }

    /** The torrent a magnet link or bare info hash names; null for any other. */
    fun torrent(magnetOrHash: String): CatalogTorrent? {
        val hash = Regex("(?i)(?:btih:)?([0-9a-f]{40})").find(magnetOrHash)?.groupValues?.get(1)?.lowercase() ?: return null
        return torrents.firstOrNull { it.hash == hash }
    }

    private fun sha1(text: String) = java.security.MessageDigest.getInstance("SHA-1").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }
}

/** A torrent of the catalogue: its files as (path, video id), each [FILE_SIZE] bytes, played from the addon. */
internal class CatalogTorrent(val hash: String, val name: String, val files: List<Pair<String, String>>) {
    val size: Long get() = FILE_SIZE * files.size

    /** Where the addon serves the file of [videoId] (the replacements' own origin). */
    fun mediaUrl(origin: String, videoId: String) = "$origin${StremioAddon.MOUNT}/files/media/${videoId.replace(':', '_')}.wav"

    companion object {
        val FILE_SIZE: Long = MediaFiles.wav(StremioAddon.MEDIA_SECONDS, 220).size.toLong()
    }
}

internal fun JsonObject.int(name: String): Int? = (this[name] as? JsonPrimitive)?.intOrNull
