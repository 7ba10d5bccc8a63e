package com.sysalin.tv.domain.model

/** A title (season and episode null) or an episode a profile marked or finished watching. */
data class WatchedItem(
    val contentId: String,
    val contentType: String,
    val title: String,
    val season: Int? = null,
    val episode: Int? = null,
    val watchedAt: Long,
    /** A title of the profile's own library, not a watched mark (WatchedItemsPreferences.items). */
    val isLibrary: Boolean = false,
)
