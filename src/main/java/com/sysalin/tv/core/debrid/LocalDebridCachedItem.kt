package com.sysalin.tv.core.debrid

/** A torrent that one of the profile's debrid accounts holds cached, ready to play. */
data class LocalDebridCachedItem(
    /** The service holding it: one of [DebridService.id]. */
    val provider: String,
    val name: String? = null,
)
