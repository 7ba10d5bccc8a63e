package com.sysalin.tv.kinohub

import org.json.JSONArray
import org.json.JSONObject

/**
 * Сводка по раздачам тайтла.
 *
 * [best] — лучшее качество среди живых раздач, [ruBest] — лучшее среди живых раздач
 * с русской или украинской дорожкой. Они могут и не совпасть.
 */
data class KinoHubAvail(
    val count: Int,
    val best: KinoHubStreamInfo.Quality?,
    val ruBest: KinoHubStreamInfo.Quality?,
    /** Сколько родных раздач в UHD. */
    val uhdRu: Int,
    val dv: Boolean,
    val hdr: Boolean,
    val sound: String?,
    val studio: String?,
    /** Все раздачи — экранки. */
    val camOnly: Boolean,
    val at: Long,
    /** Коды родных дорожек ("ru","uk") выбранной раздачи. */
    val langs: List<String> = emptyList(),
    /** [voiceLine] выбранной раздачи. */
    val voice: String? = null,
) {
    /** null, если родной раздачи нет. HDR не ставится вместе с DV. */
    fun toWatch(): KhWatch? {
        val r = ruBest ?: return null
        return KhWatch(r, dv, hdr && !dv, langs, voice, count)
    }

    /** Есть родная раздача в 1080p или лучше. */
    val watchable: Boolean get() = ruBest != null && ruBest <= KinoHubStreamInfo.Quality.FHD

    /**
     * Null strings and qualities are stored as "". `fromJson` reads "" back as null, so a real
     * empty value also comes back as null.
     */
    internal fun toJson(): JSONObject = JSONObject()
        .put("count", count)
        .put("best", best?.name ?: "")
        .put("ruBest", ruBest?.name ?: "")
        .put("uhdRu", uhdRu)
        .put("dv", dv)
        .put("hdr", hdr)
        .put("sound", sound ?: "")
        .put("studio", studio ?: "")
        .put("camOnly", camOnly)
        .put("at", at)
        .put("langs", JSONArray(langs))
        .put("voice", voice ?: "")

    companion object {
        /** Раздача с русской или украинской дорожкой. */
        private fun native(it: KinoHubStreamInfo) =
            it.languages.any { l -> l == "ru" || l == "uk" }

        /** Не экранка, не апскейл и не без сидов (неизвестное число сидов считается живым). */
        private fun live(it: KinoHubStreamInfo) = !it.isCam && !it.upscaled && (it.seeders ?: 1) > 0

        fun of(infos: List<KinoHubStreamInfo>, now: Long = System.currentTimeMillis()): KinoHubAvail {
            val live = infos.filter(::live)
            // Streams without a quality are left out, so `banner` always has `quality == ruBest`
            // and is null exactly when `ruBest` is.
            val native = live.filter { native(it) && it.quality != null }
            // Lower Quality values are better here, as `watchable` compares with `<= FHD`. The
            // result is null when no live native stream has a known quality.
            val ruBest = native.mapNotNull { it.quality }.minOrNull()
            // Среди родных раздач лучшего качества: сначала DV, потом любой HDR, потом по сидам.
            val banner = native.filter { it.quality == ruBest }
                .sortedWith(
                    compareByDescending<KinoHubStreamInfo> { it.ranges.contains(KinoHubStreamInfo.Range.DV) }
                        .thenByDescending { it.ranges.isNotEmpty() }
                        .thenByDescending { it.seeders ?: 0 }
                )
                .firstOrNull()
            // Unlike `ruBest`, this counts live streams in any language, so `best` can be better
            // than `ruBest`.
            val best = live.mapNotNull { it.quality }.minOrNull()
            val uhdRu = native.count { it.quality == KinoHubStreamInfo.Quality.UHD }
            val dv = banner?.ranges?.contains(KinoHubStreamInfo.Range.DV) == true
            // True for any range besides DV, so ranges [DV, HDR10] give both flags. `toWatch`
            // drops HDR in that case.
            val hdr = banner?.ranges?.any { it != KinoHubStreamInfo.Range.DV } == true
            val sound = banner?.let { KinoHubStreamLabels.soundParts(it).first }
            // Студия раздачи, иначе студия первой русской/украинской дорожки.
            val studio = banner?.studio
                ?: banner?.declaredTracks?.firstOrNull {
                    (it.language == "ru" || it.language == "uk") && it.studio != null
                }?.studio
            // Checks every stream, including dead and upscaled ones. An empty list gives false,
            // not true.
            val camOnly = infos.isNotEmpty() && infos.all { it.isCam }
            val langs = banner?.languages?.filter { it == "ru" || it == "uk" } ?: emptyList()
            val voice = banner?.let { voiceLine(it) }
            // `count` is all streams, not only live ones.
            return KinoHubAvail(
                count = infos.size, best = best, ruBest = ruBest, uhdRu = uhdRu,
                dv = dv, hdr = hdr, sound = sound, studio = studio,
                camOnly = camOnly, at = now, langs = langs, voice = voice,
            )
        }

        /** «Голос «Студия»», только голос, только «Студия» или null. */
        internal fun voiceLine(i: KinoHubStreamInfo): String? {
            // Only the first voice is used. Its first letter is upper-cased.
            val dub = i.voices.firstOrNull()?.let { KinoHubStreamLabels.voice(it).replaceFirstChar { c -> c.titlecase() } }
            val studio = i.studio
                ?: i.declaredTracks.firstOrNull {
                    (it.language == "ru" || it.language == "uk") && it.studio != null
                }?.studio
            // With a voice but no studio, the voice is returned alone, without quotes.
            return when {
                dub != null && studio != null -> "$dub «$studio»"
                dub == null -> if (studio != null) "«$studio»" else null
                else -> dub
            }
        }

        // Missing keys give 0, false or null. A quality name unknown to the enum becomes null
        // instead of throwing.
        internal fun fromJson(o: JSONObject) = KinoHubAvail(
            count = o.optInt("count"),
            best = o.optString("best").takeIf { it.isNotEmpty() }?.let { runCatching { KinoHubStreamInfo.Quality.valueOf(it) }.getOrNull() },
            ruBest = o.optString("ruBest").takeIf { it.isNotEmpty() }?.let { runCatching { KinoHubStreamInfo.Quality.valueOf(it) }.getOrNull() },
            uhdRu = o.optInt("uhdRu"),
            dv = o.optBoolean("dv"),
            hdr = o.optBoolean("hdr"),
            sound = o.optString("sound").takeIf { it.isNotEmpty() },
            studio = o.optString("studio").takeIf { it.isNotEmpty() },
            camOnly = o.optBoolean("camOnly"),
            at = o.optLong("at"),
            langs = o.optJSONArray("langs")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty(),
            voice = o.optString("voice").takeIf { it.isNotEmpty() },
        )
    }
}
