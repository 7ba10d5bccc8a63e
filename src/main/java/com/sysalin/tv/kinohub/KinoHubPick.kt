package com.sysalin.tv.kinohub

import com.sysalin.tv.domain.model.Stream

/**
 * "Version picker" for the streams screen.
 *
 * When one title comes back with dozens of release scrapes, surface the one
 * stream that's most likely the right pick and keep the full list after it.
 *
 * The score is deliberately simple and explainable: it adds up resolution,
 * wanted language, voice-over type and peer health, and demotes anything that
 * looks unwatchable (CAM, upscaled).
 */
object KinoHubPick {

    /** Higher = better. Stable descending sort key. */
    fun score(info: KinoHubStreamInfo, uiLanguage: String): Int {
        var s = 0

        // Resolution.
        s += when (info.quality) {
            KinoHubStreamInfo.Quality.UHD -> 40
            KinoHubStreamInfo.Quality.QHD -> 34
            KinoHubStreamInfo.Quality.FHD -> 30
            KinoHubStreamInfo.Quality.HD -> 20
            KinoHubStreamInfo.Quality.SD -> 8
            null -> 5
        }

        // Wanted language, then any ru/uk audio. A missing explicit
        // language tag is neutral — we only reward, never punish, the absence.
        s += when {
            uiLanguage in info.languages -> 30
            info.languages.any { it == "ru" || it == "uk" } -> 20
            else -> 0
        }
        // Only the first listed voice-over counts; later entries are ignored.
        s += when (info.voices.firstOrNull()) {
            KinoHubStreamInfo.Voice.DUB -> 6
            KinoHubStreamInfo.Voice.MVO -> 4
            KinoHubStreamInfo.Voice.DVO -> 2
            else -> 0
        }

        // Peer health: dead torrents are pushed down hard, tiny ones get nothing.
        s += when (info.seeders) {
            // Zero seeders costs 60 points, which outweighs the best resolution and language
            // bonuses combined (40+30).
            0 -> -60
            in 1..4 -> 0
            in 5..19 -> 6
            // An unknown seeder count scores the same as 5–19 seeders, not as a dead torrent.
            null -> 6
            else -> 10
        }

        // Penalties (nothing removes a stream, only demotes it).
        if (info.isCam) s -= 100
        // A CAM stream tops out at 40+30+6+10-100 = -14. Any non-CAM stream with at least one
        // seeder scores at least 5-12 = -7, so it always outranks a CAM stream.
        if (info.upscaled) s -= 12

        return s
    }

    /**
     * Returns `streams` reordered "recommended first, rest after", plus the
     * recommended stream (or null when there is none). The rest keeps its
     * original order.
     */
    fun bestFirst(
        streams: List<Stream>,
    ): Pair<List<Stream>, Stream?> {
        val infos = streams.map {
            KinoHubStreamInfo.parse(
                it.name,
                it.title,
                it.description,
                it.behaviorHints?.filename,
                it.behaviorHints?.videoSize,
            )
        }
        val bestIndex = bestIndex(infos, KinoHubStreamLabels.uiLanguage()) ?: return streams to null
        val best = streams[bestIndex]
        return listOf(best) + streams.filterIndexed { i, _ -> i != bestIndex } to best
    }

    /**
     * If scores tie, the better quality tier wins, because tierRank is negated and lower ranks are
     * better. Only a tie on both keys falls back to the earlier index.
     */
    fun bestIndex(infos: List<KinoHubStreamInfo>, uiLanguage: String): Int? {
        // With zero or one stream, nothing is recommended, so bestFirst returns the list
        // unchanged.
        if (infos.size < 2) return null
        // maxWithOrNull keeps the FIRST maximal element, so ties preserve the
        // original order.
        return infos.indices.maxWithOrNull(
            compareBy(
                { score(infos[it], uiLanguage) },
                { -tierRank(infos[it].quality) },
            ),
        )
    }

    // ── Tier grouping: everything besides the recommended stream stays,
    // grouped by quality, each group sorted by the pick score.

    data class Header(val title: String, val meta: String?)

    data class Grouped(
        val streams: List<Stream>,
        val recommended: Stream?,
        /** Section headers keyed by the index of the section's first stream
         *  in [streams]; quality tier headers carry the tier size in meta. */
        val headers: Map<Int, Header>,
    )

    internal fun tierRank(q: KinoHubStreamInfo.Quality?): Int = when (q) {
        KinoHubStreamInfo.Quality.UHD -> 0
        KinoHubStreamInfo.Quality.QHD -> 1
        KinoHubStreamInfo.Quality.FHD -> 2
        KinoHubStreamInfo.Quality.HD -> 3
        KinoHubStreamInfo.Quality.SD -> 4
        null -> 5
    }

    /**
     * Reorder the stream list for the version picker:
     *
     *  - the recommended (best-scored) non-app stream gets the top slot,
     *    pulled out of its tier so it isn't counted in the tier header;
     *  - app links (streams that only launch another app) follow it;
     *  - everything else follows by quality tier (4K … SD; unknown last),
     *    each tier sorted by [score] descending — the sort is stable on ties,
     *    so the original ordering survives.
     */
    fun grouped(
        streams: List<Stream>,
    ): Grouped {
        val uiLanguage = KinoHubStreamLabels.uiLanguage()
        val infos = streams.map {
            KinoHubStreamInfo.parse(
                it.name,
                it.title,
                it.description,
                it.behaviorHints?.filename,
                it.behaviorHints?.videoSize,
            )
        }
        val appLinks = streams.indices.filter {
            // A stream counts as an app link only when it has no direct url.
            KinoHubAppLauncher.isAppLink(streams[it].externalUrl) && streams[it].url == null
        }
        val rest = streams.indices.filter { it !in appLinks }
        // App links take no part in the pick. If fewer than two non-app streams remain, there is
        // no recommendation even when app links exist.
        val bestIndex = bestIndex(rest.map { infos[it] }, uiLanguage)
            ?.let { rest[it] } // position within `rest` → original index
        val others = rest
            .filter { it != bestIndex }
            .sortedWith(
                compareBy<Int> { tierRank(infos[it].quality) }
                    .thenByDescending { score(infos[it], uiLanguage) },
            )
        val order = buildList {
            bestIndex?.let(::add)
            addAll(appLinks)
            addAll(others)
        }

        val headers = linkedMapOf<Int, Header>()
        var position = 0
        if (bestIndex != null) {
            val quality = infos[bestIndex].quality
            // The recommended stream's tier is named here, but it is left out of that tier's
            // count.
            headers[position] = Header(
                title = "${KinoHubStreamLabels.recommended()} · ${KinoHubStreamLabels.tierTitle(quality)}",
                meta = null,
            )
            position += 1
        }
        if (appLinks.isNotEmpty()) {
            headers[position] = Header(
                title = KinoHubStreamLabels.inTvApps(),
                meta = null,
            )
            position += appLinks.size
        }
        others.forEachIndexed { i, idx ->
            val quality = infos[idx].quality
            // Tiers are contiguous because others is sorted by tierRank first, so a header starts
            // wherever the quality changes.
            if (i == 0 || infos[others[i - 1]].quality != quality) {
                val count = others.count { infos[it].quality == quality }
                // The offset skips the recommended slot and the app links. For example, one
                // recommended stream and two app links put the first tier header at index 3.
                headers[position + i] = Header(
                    title = KinoHubStreamLabels.tierTitle(quality),
                    meta = KinoHubStreamLabels.versionsCount(count),
                )
            }
        }

        return Grouped(
            streams = order.map { streams[it] },
            recommended = bestIndex?.let { streams[it] },
            headers = headers,
        )
    }
}
