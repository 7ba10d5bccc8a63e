package com.sysalin.tv.data.repository

// Externally sourced episode rating with its air date, used to align ratings onto addon episodes.
data class ExternalEpisodeRating(
    val season: Int,
    val episode: Int,
    val airDate: String?,
    val rating: Double?
)
