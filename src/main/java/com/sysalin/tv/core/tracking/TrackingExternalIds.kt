package com.sysalin.tv.core.tracking

/**
 * The ids a title has in the catalogues the tracking services and media servers know. IMDb ids
 * keep their "tt" prefix; TVDB ids are kept as text.
 */
data class TrackingExternalIds(
    val simkl: Long? = null,
    val imdb: String? = null,
    val tmdb: Long? = null,
    val tvdb: String? = null,
    val mal: Long? = null,
    val anidb: Long? = null,
    val anilist: Long? = null,
    val kitsu: Long? = null,
    val trakt: Long? = null,
) {
    val isEmpty: Boolean
        get() = simkl == null && imdb.isNullOrBlank() && tmdb == null && tvdb.isNullOrBlank() &&
            mal == null && anidb == null && anilist == null && kitsu == null && trakt == null

    /**
     * True when both sides carry an id of the same catalogue and the two differ, e.g. two IMDb ids
     * "tt1" and "tt2". Ids only one side has never conflict.
     */
    fun conflictsWith(other: TrackingExternalIds): Boolean =
        differs(simkl, other.simkl) ||
            differs(imdb?.trim()?.lowercase(), other.imdb?.trim()?.lowercase()) ||
            differs(tmdb, other.tmdb) ||
            differs(tvdb?.trim()?.lowercase(), other.tvdb?.trim()?.lowercase()) ||
            differs(mal, other.mal) ||
            differs(anidb, other.anidb) ||
            differs(anilist, other.anilist) ||
            differs(kitsu, other.kitsu) ||
            differs(trakt, other.trakt)

    /** True when at least one catalogue id is the same on both sides. */
    fun sharesAnyId(other: TrackingExternalIds): Boolean =
        same(simkl, other.simkl) ||
            same(imdb?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }, other.imdb?.trim()?.lowercase()) ||
            same(tmdb, other.tmdb) ||
            same(tvdb?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }, other.tvdb?.trim()?.lowercase()) ||
            same(mal, other.mal) ||
            same(anidb, other.anidb) ||
            same(anilist, other.anilist) ||
            same(kitsu, other.kitsu) ||
            same(trakt, other.trakt)

    private fun <T> differs(a: T?, b: T?): Boolean = a != null && b != null && a != b

    private fun <T> same(a: T?, b: T?): Boolean = a != null && a == b
}

/**
 * Reads the catalogue ids out of a content or video id: "tt0944947" and "tt0944947:1:2" give the
 * IMDb id, "tmdb:1399", "tvdb:121361", "kitsu:11:4", "mal:5114", "anilist:…", "anidb:…",
 * "simkl:…" and "trakt:…" give that catalogue's id. Anything else gives no ids.
 */
fun parseTrackingExternalIds(contentId: String): TrackingExternalIds {
    val parts = contentId.trim().split(':')
    val head = parts.first().lowercase()
    if (head.startsWith("tt") && head.length > 2 && head.drop(2).all { it.isDigit() }) {
        return TrackingExternalIds(imdb = head)
    }
    val value = parts.getOrNull(1)?.trim().orEmpty()
    if (value.isEmpty()) return TrackingExternalIds()
    val number = value.toLongOrNull()
    return when (head) {
        "imdb" -> if (value.lowercase().startsWith("tt")) TrackingExternalIds(imdb = value.lowercase()) else TrackingExternalIds()
        "tmdb" -> TrackingExternalIds(tmdb = number)
        "tvdb" -> TrackingExternalIds(tvdb = value.takeIf { number != null })
        "simkl" -> TrackingExternalIds(simkl = number)
        "mal" -> TrackingExternalIds(mal = number)
        "anidb" -> TrackingExternalIds(anidb = number)
        "anilist" -> TrackingExternalIds(anilist = number)
        "kitsu" -> TrackingExternalIds(kitsu = number)
        "trakt" -> TrackingExternalIds(trakt = number)
        else -> TrackingExternalIds()
    }
}
