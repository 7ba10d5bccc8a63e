package com.sysalin.tv.kinohub

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Image feeds of the KinoHub screens, read from TMDB through the catalog server's client. */
object KinoHubHomeFeeds {

    /**
     * Stills of a title (TMDB backdrops without text) as image URLs, best voted first. [id] is a
     * `tmdb:<id>` id; throws when TMDB can't be asked (no key, network), callers fall back.
     */
    suspend fun screenBackdrops(id: String, isSeries: Boolean): List<String> = withContext(Dispatchers.IO) {
        val tmdbId = id.removePrefix("tmdb:").substringBefore(':')
        val images = KinoHubCatalogServer.tmdbObject(
            "${if (isSeries) "tv" else "movie"}/$tmdbId/images",
            mapOf("include_image_language" to "null"),
        )
        val backdrops = images.optJSONArray("backdrops") ?: return@withContext emptyList()
        (0 until backdrops.length())
            .mapNotNull { backdrops.optJSONObject(it)?.optString("file_path")?.takeIf { p -> p.isNotBlank() } }
            .map { "https://image.tmdb.org/t/p/w1280$it" }
    }
}
