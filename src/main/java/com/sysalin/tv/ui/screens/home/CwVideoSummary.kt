package com.sysalin.tv.ui.screens.home

/**
 * Compact metadata for a single video entry used by continue watching.
 */
data class CwVideoSummary(
    val id: String,
    val title: String?,
    val released: String?,
    val thumbnail: String?,
    val season: Int?,
    val episode: Int?,
    val overview: String?,
    val available: Boolean? = null,
    val rating: Double? = null
)
