package com.sysalin.tv.core.party

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The title a party watches, as the host's player describes it. [key] identifies the title and
 * episode; playback, presence and shared streams carry it as their media key.
 */
@Serializable
data class PartyMedia(
    val type: String,
    @SerialName("meta_id") val metaId: String,
    @SerialName("video_id") val videoId: String = metaId,
    @SerialName("video_key") val videoKey: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val title: String = "",
    @SerialName("episode_title") val episodeTitle: String? = null,
    val synopsis: String? = null,
    val poster: String? = null,
    val backdrop: String? = null,
    val logo: String? = null,
    val source: PartySource? = null,
) {
    val key: String
        get() = partyMediaKey(type, metaId, season, episode)
}
