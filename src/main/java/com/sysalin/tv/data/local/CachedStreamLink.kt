package com.sysalin.tv.data.local

import kotlinx.serialization.Serializable

/**
 * The stream last played for one title or episode, kept by [StreamLinkCacheDataStore] so the
 * same release can be played again. The identity fields match KinoHubResume.Identity.
 */
@Serializable
data class CachedStreamLink(
    val url: String,
    val addonName: String? = null,
    val streamName: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val filename: String? = null,
    val bingeGroup: String? = null,
    val videoSize: Long? = null,
    /** Wall-clock millis when the link was stored. */
    val cachedAtMs: Long = 0L,
)
