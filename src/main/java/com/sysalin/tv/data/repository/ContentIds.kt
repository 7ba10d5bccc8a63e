package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.parseTrackingExternalIds

/** The ids of the catalogues a library entry can be saved with, as read from a content id. */
data class ContentIds(
    val imdb: String?,
    val tmdb: Int?,
    val trakt: Int?,
    val simkl: Int?,
)

/**
 * The catalogue ids a content id names ("tt123", "tmdb:456", "trakt:7", "simkl:8", an episode id
 * of those); each id the content id does not name, or one too large for an Int, is null.
 */
fun parseContentIds(id: String): ContentIds {
    val ids = parseTrackingExternalIds(id)
    return ContentIds(
        imdb = ids.imdb,
        tmdb = ids.tmdb?.toIntOrNullExact(),
        trakt = ids.trakt?.toIntOrNullExact(),
        simkl = ids.simkl?.toIntOrNullExact(),
    )
}

private fun Long.toIntOrNullExact(): Int? = takeIf { it in Int.MIN_VALUE..Int.MAX_VALUE }?.toInt()
