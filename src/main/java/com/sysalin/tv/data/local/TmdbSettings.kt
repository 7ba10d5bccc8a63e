package com.sysalin.tv.data.local

/** What TMDB enriches and in which language; see [TmdbSettingsDataStore]. */
data class TmdbSettings(
    val enabled: Boolean = true,
    val useArtwork: Boolean = true,
    val useBasicInfo: Boolean = true,
    val useDetails: Boolean = true,
    /** An AVAILABLE_TMDB_LANGUAGES code. */
    val language: String = "en",
)
