package com.sysalin.tv.kinohub

/**
 * TMDB image kinds with the widths the image CDN serves for each, smallest first.
 * khTmdbSizeFor takes the first size at least as wide as the target, else "original".
 */
enum class KhTmdbKind(val sizes: List<Pair<Int, String>>) {
    LOGO(listOf(45 to "w45", 92 to "w92", 154 to "w154", 185 to "w185", 300 to "w300", 500 to "w500")),
    BACKDROP(listOf(300 to "w300", 780 to "w780", 1280 to "w1280")),
    POSTER(listOf(92 to "w92", 154 to "w154", 185 to "w185", 342 to "w342", 500 to "w500", 780 to "w780")),
}

private val KH_TMDB_SIZE = Regex("/t/p/[^/]+/")

/** Rewrites the size segment of a TMDB image URL (`/t/p/<size>/`); other URLs come back unchanged. */
fun kinoHubTmdbSized(url: String, size: String): String =
    if (url.contains("image.tmdb.org")) url.replaceFirst(KH_TMDB_SIZE, "/t/p/$size/") else url
