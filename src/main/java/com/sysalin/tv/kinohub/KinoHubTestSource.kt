/*
 * Serves a fixed set of open test videos as add-on style JSON: a manifest, a catalog, per-title
 * metadata and per-title stream lists. All answers are built from the immutable `items` list,
 * which is filled once when the object is first used. The manifest advertises which ids each
 * resource accepts. `catalog()` lists every item, `meta()` answers only for `khtest:` ids, and
 * `streams()` looks an id up in each item's `ids`. There is no shared mutable state and no
 * required call order: each call builds and returns new `JSONObject` trees.
 */
package com.sysalin.tv.kinohub

import org.json.JSONArray
import org.json.JSONObject

object KinoHubTestSource {

    /**
     * Base of the Jellyfin test-video URLs, interpolated into the bitrate and Dolby Vision stream
     * URLs below.
     */
    private const val JF =
        "https://repo.jellyfin.org/test-videos"
    /**
     * Base of the Shaka demo-asset URLs, used by the Sintel and multi-track entries.
     */
    private const val SHAKA =
        "https://storage.googleapis.com/shaka-demo-assets"

    /**
     * The announce URL attached to every torrent stream.
     */
    private const val TRACKER_ANNOUNCE_URL =
        "udp://tracker.opentrackr.org:1337/announce"

    /**
     * In the `items` data each stream sets exactly one of `url` or `infoHash`. `streams()` writes
     * whichever keys are non-null, so a stream with both set would carry both.
     */
    private data class TestStream(
        val name: String,
        val title: String,
        val url: String? = null,
        val infoHash: String? = null
    )

    /**
     * `id` is the key that `catalog()` and `meta()` use. `ids` holds every id that `streams()`
     * accepts, and it feeds the manifest's `idPrefixes`. An empty `year` or `description` is left
     * out of the JSON by `preview`.
     */
    private data class TestItem(
        val id: String,
        val ids: List<String>,
        val name: String,
        val description: String,
        val year: String,
        val streams: List<TestStream>
    )

    /**
     * Builds one direct MP4 stream per bitrate tier, all for the same 4K HEVC clip, in the order
     * the tiers are listed.
     */
    private fun dasBitrateStreams(): List<TestStream> {
        /**
         * Each value goes into both the label and the file name. For example, 150 gives the name
         * "Тест · 4K 150 Мбит/с" and a URL ending in "10bit%20150M.mp4". A new tier therefore only
         * works if a file with that exact name exists under `JF`.
         */
        val mbits = listOf(40, 60, 80, 100, 150)
        return mbits.map { mbit ->
            TestStream(
                name = "Тест · 4K ${mbit} Мбит/с",
                title = "HEVC 10 бит · 3840×2160 · Jellyfin",
                url = "$JF/SDR/HEVC%2010bit/Test%20Jellyfin%204K%20HEVC%2010bit%20${mbit}M.mp4"
            )
        }
    }

    // Items

    private val items = listOf(
        TestItem(
            id = "tmdb:45745",
            ids = listOf("tmdb:45745", "tt1727587"),
            name = "Синтел",
            description = "",
            year = "2010",
            streams = listOf(
                TestStream(
                    name = "Тест · 4K файл",
                    title = "MKV · H.264 · AC-3 · несколько языков звука · субтитры SRT · 4,5 ГБ",
                    url = "$SHAKA/Sintel.mkv/Sintel.2010.4k.mkv"
                ),
                TestStream(
                    name = "Тест · до 4K",
                    title = "DASH · VP9 и H.264 · качество подстраивается под сеть · субтитры de, en, es, fr",
                    url = "$SHAKA/sintel/dash.mpd"
                ),
                TestStream(
                    name = "Тест · 720p файл",
                    title = "MKV · H.264 · AC-3 · несколько языков · SRT",
                    url = "$SHAKA/Sintel.mkv/Sintel.2010.720p.mkv"
                ),
                TestStream(
                    name = "Тест · торрент",
                    title = "Законная раздача Blender (CC BY), WebTorrent · " +
                        "играет встроенный торрент-движок",
                    infoHash = "08ada5a7a6183aae1e09d831df6748d566095a10"
                )
            )
        ),
        TestItem(
            id = "tmdb:10378",
            ids = listOf("tmdb:10378", "tt1254207"),
            name = "Большой Бак",
            description = "",
            year = "2008",
            streams = listOf(
                TestStream(
                    name = "Тест · до 4K",
                    title = "DASH · H.264 · 30 к/с · качество подстраивается под сеть",
                    url = "https://dash.akamaized.net/akamai/bbb_30fps/bbb_30fps.mpd"
                ),
                TestStream(
                    name = "Тест · торрент",
                    title = "Законная раздача Blender (CC BY), WebTorrent · " +
                        "встроенный торрент-движок",
                    infoHash = "dd8255ecdc7ca55fb0bbf81323d87062db1f6d1c"
                )
            )
        ),
        TestItem(
            id = "tmdb:133701",
            ids = listOf("tmdb:133701", "tt2285752"),
            name = "Слезы стали",
            description = "",
            year = "2012",
            streams = listOf(
                TestStream(
                    name = "Тест · торрент",
                    title = "Законная раздача Blender (CC BY), WebTorrent · " +
                        "встроенный торрент-движок",
                    infoHash = "209c8226b299b308beaf2b9cd3fb49212dbd13ec"
                )
            )
        ),

        // Jellyfin test-videos

        // Bitrate tiers — same 4K content at different Mbps
        TestItem(
            id = "khtest:bitrate",
            ids = listOf("khtest:bitrate"),
            name = "Тест: битрейт 4K до 150 Мбит/с",
            description = "Эталоны Jellyfin (CC BY-SA 4.0): 4K HEVC 10 бит " +
                "с битрейтом 40…150 Мбит/с. Remux 4K обычно 50…100 Мбит/с. " +
                "Проверка, тянет ли сеть, декодер и плеер такой поток без остановок.",
            year = "",
            streams = dasBitrateStreams()
        ),

        // Dolby Vision + HDR10
        TestItem(
            id = "khtest:dv",
            ids = listOf("khtest:dv"),
            name = "Тест: Dolby Vision и HDR10 4K",
            description = "Эталоны Jellyfin (CC BY-SA 4.0): Dolby Vision 4K " +
                "в профилях 5, 8.1, 8.4 и HDR10 4K 100 Мбит/с. " +
                "Проверка, включается ли Dolby Vision на ТВ.",
            year = "",
            streams = listOf(
                TestStream(
                    name = "Тест · Dolby Vision 8.1",
                    title = "4K HEVC · совместим с HDR10",
                    url = "$JF/HDR/Dolby%20Vision/Test%20Jellyfin%204K%20DV%20P8.1.mp4"
                ),
                TestStream(
                    name = "Тест · Dolby Vision 5",
                    title = "4K HEVC · только Dolby Vision",
                    url = "$JF/HDR/Dolby%20Vision/Test%20Jellyfin%204K%20DV%20P5.mp4"
                ),
                TestStream(
                    name = "Тест · Dolby Vision 8.4",
                    title = "4K HEVC · совместим с HLG",
                    url = "$JF/HDR/Dolby%20Vision/Test%20Jellyfin%204K%20DV%20P8.4.mp4"
                ),
                TestStream(
                    name = "Тест · HDR10 100 Мбит/с",
                    title = "4K HEVC 10 бит",
                    url = "$JF/HDR/HDR10/HEVC/Test%20Jellyfin%204K%20HEVC%20HDR10%20100M.mp4"
                )
            )
        ),

        // HDR HLS + Dolby Atmos
        TestItem(
            id = "khtest:hdr",
            ids = listOf("khtest:hdr"),
            name = "Тест: HDR и Dolby Atmos",
            description = "Эталонный поток Apple: 4K HEVC в HDR10 и SDR, " +
                "звук AC-3, E-AC-3 (Atmos) и AAC. Проверка HDR и объёмного звука на ТВ.",
            year = "",
            streams = listOf(
                TestStream(
                    name = "Тест · 4K HDR",
                    title = "HLS · HEVC · HDR10 (PQ) и SDR · AC-3, E-AC-3, AAC",
                    url = "https://devstreaming-cdn.apple.com/videos/streaming/examples/adv_dv_atmos/main.m3u8"
                )
            )
        ),

        // AV1 4K
        TestItem(
            id = "khtest:av1",
            ids = listOf("khtest:av1"),
            name = "Тест: AV1 4K",
            description = "Эталонный поток Apple в кодеке AV1 до 4K. " +
                "Проверка, декодирует ли ТВ AV1 аппаратно.",
            year = "",
            streams = listOf(
                TestStream(
                    name = "Тест · AV1",
                    title = "HLS · AV1 · до 4K",
                    url = "https://devstreaming-cdn.apple.com/videos/streaming/examples/av1-sample/av1-sample.m3u8"
                )
            )
        ),

        // Audio tracks + subtitles
        TestItem(
            id = "khtest:audio",
            ids = listOf("khtest:audio"),
            name = "Тест: несколько дорожек и субтитров",
            description = "Эталонный поток Google Shaka: 6 звуковых дорожек " +
                "на разных языках (en, de, es, fr, it, el, pt-BR), " +
                "объёмный звук, 4 дорожки субтитров. Проверка смены звука и субтитров.",
            year = "",
            streams = listOf(
                TestStream(
                    name = "Тест · дорожки",
                    title = "HLS · 6 языков звука · 5.1 · 4 дорожки субтитров",
                    url = "$SHAKA/angel-one-hls/hls.m3u8"
                )
            )
        ),

        // ABR quality ladder
        TestItem(
            id = "khtest:abr",
            ids = listOf("khtest:abr"),
            name = "Тест: качество от 288p до 4K",
            description = "Эталонный поток Axinom: лесенка качества 288p…2160p, " +
                "3 звуковые дорожки (en, en-AU, es) и субтитры. " +
                "Проверка ручного выбора качества.",
            year = "",
            streams = listOf(
                TestStream(
                    name = "Тест · 288p–4K",
                    title = "DASH · H.264 · 7 ступеней качества · 3 дорожки звука · субтитры",
                    url = "https://media.axprod.net/TestVectors/v7-Clear/Manifest.mpd"
                )
            )
        )
    )

    /**
     * Kotlin runs object property initializers in source order, so this line must stay below
     * `items`. If it were moved above, `items` would not yet be set when `flatMap` runs.
     */
    private val allIds = items.flatMap { it.ids }

    // Manifest

    fun manifest(): JSONObject = JSONObject()
        .put("id", "tv.kinohub.test")
        .put("version", "1.0.0")
        .put("name", "Тест плеера")
        .put(
            "description",
            "Открытые эталонные потоки: 4K, HDR, AV1, несколько дорожек звука и субтитров"
        )
        .put("types", JSONArray().put("movie"))
        .put("idPrefixes", JSONArray(allIds))
        .put("resources", JSONArray()
            .put(JSONObject()
                .put("name", "stream")
                .put("types", JSONArray().put("movie"))
                .put("idPrefixes", JSONArray(allIds))
            )
            .put(JSONObject()
                .put("name", "meta")
                .put("types", JSONArray().put("movie"))
                .put("idPrefixes", JSONArray().put("khtest:"))
            )
            .put("catalog")
        )
        .put("catalogs", JSONArray().put(
            JSONObject()
                .put("type", "movie")
                .put("id", "kh.test")
                .put("name", "Тест плеера")
        ))

    // Catalog

    fun catalog(): JSONObject {
        // Items appear in list order, including the three `tmdb:` titles, even though `meta()`
        // will not resolve those ids.
        val metas = JSONArray()
        for (item in items) {
            metas.put(preview(item))
        }
        return JSONObject().put("metas", metas)
    }

    private fun preview(item: TestItem): JSONObject =
        JSONObject()
            .put("id", item.id)
            .put("type", "movie")
            .put("name", item.name)
            .apply {
                // The `khtest:` items have an empty year, so their previews carry no
                // `releaseInfo`.
                if (item.year.isNotEmpty()) {
                    put("releaseInfo", item.year)
                }
                // The three film entries have empty descriptions, so only the `khtest:` previews
                // carry a description.
                if (item.description.isNotEmpty()) {
                    put("description", item.description)
                }
            }

    // Meta

    fun meta(id: String): JSONObject? {
        // Both conditions must hold. Only `item.id` is compared, not the `ids` list, and ids
        // without the `khtest:` prefix return null even when an item has that id, such as
        // `tmdb:45745`. This matches the manifest, which restricts the meta resource to `khtest:`.
        val item = items.find { it.id == id && id.startsWith("khtest:") }
        return item?.let { JSONObject().put("meta", preview(item)) }
    }

    // Streams

    fun streams(id: String): JSONObject {
        val streams = JSONArray()
        // The match is exact against any alias in `ids`. For example, both "tmdb:45745" and
        // "tt1727587" return Sintel's four streams, and the first matching item wins.
        val item = items.find { id in it.ids }
        if (item != null) {
            for (stream in item.streams) {
                val json = JSONObject()
                json.put("name", stream.name)
                json.put("title", stream.title)
                // `description` repeats `title` for every stream.
                json.put("description", stream.title)
                if (stream.url != null) {
                    json.put("url", stream.url)
                }
                // For torrent entries the info hash is sent together with one source entry. That
                // entry's format is "tracker:" followed by the announce URL.
                if (stream.infoHash != null) {
                    json.put("infoHash", stream.infoHash)
                    json.put("sources", JSONArray()
                        .put("tracker:$TRACKER_ANNOUNCE_URL")
                    )
                }
                // Every stream gets the same `bingeGroup` value, whatever its item, protocol or
                // quality.
                json.put("behaviorHints", JSONObject()
                    .put("bingeGroup", "kinohub-test")
                )
                streams.put(json)
            }
        }
        // An unknown id yields `{"streams": []}`, never null, unlike `meta()`, which returns null
        // when nothing matches.
        return JSONObject().put("streams", streams)
    }
}
