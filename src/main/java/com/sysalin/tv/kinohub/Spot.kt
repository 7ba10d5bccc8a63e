package com.sysalin.tv.kinohub

/** One spotlight card. */
internal data class Spot(
    val key: String,
    val title: String,
    val logo: String?,
    val backdrop: String?,
    val meta: String,
    val rating: Float?,
    val description: String?,
    val badge: Badge?,
    val avail: KinoHubAvail? = null,
    val isMovie: Boolean = false,    // Movie vs series.
    val tmdbVote: Float? = null      // TMDB score.
)
