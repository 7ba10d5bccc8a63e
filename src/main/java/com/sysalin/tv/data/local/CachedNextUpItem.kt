package com.sysalin.tv.data.local

import kotlinx.serialization.Serializable

/** A Next Up card as last shown, kept for the TV home channel. */
@Serializable
data class CachedNextUpItem(
    val contentId: String,
    val contentType: String,
    val name: String,
    val poster: String?,
    val backdrop: String?,
    val thumbnail: String?,
    val logo: String?,
    val videoId: String,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
    /** When the card was last relevant (the previous episode's watch time or the air date). */
    val sortTimestamp: Long,
)
