package com.sysalin.tv.ui.screens.ambient

private const val MAX_GENRES = 3

/** Upper bound on the number of slides in the playlist. */
internal const val MAX_SLIDES = 80

/** How many titles each catalog contributes to the playlist. */
internal const val ITEMS_PER_CATALOG = 20

/** Catalogs the ambient playlist is built from. */
internal val KH_AMBIENT_CATALOGS = listOf(
    "kh.movie.trending",
    "kh.series.trending",
    "kh.movie.new",
    "kh.movie.top",
    "kh.series.top",
    "kh.cartoons"
)
