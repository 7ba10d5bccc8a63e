package com.sysalin.tv.core.party

import com.sysalin.tv.domain.model.Stream
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The stream the host plays, so guests can pick the same one from their own stream list. */
@Serializable
data class PartySource(
    @SerialName("info_hash") val infoHash: String? = null,
    @SerialName("file_idx") val fileIdx: Int? = null,
    val filename: String? = null,
    @SerialName("video_size") val videoSize: Long? = null,
    @SerialName("binge_group") val bingeGroup: String? = null,
    @SerialName("display_name") val displayName: String? = null,
)

/**
 * A torrent matches on info hash (and file index when both have one); any other stream matches on
 * its file name, or else its size, and on its binge group when both have one.
 */
fun PartySource.matches(stream: Stream): Boolean {
    val hash = infoHash?.takeIf { it.isNotBlank() }?.lowercase()
    val streamHash = stream.effectiveInfoHash
    if (hash != null && streamHash != null) {
        if (hash != streamHash) return false
        val idx = fileIdx
        val streamIdx = stream.effectiveFileIdx
        return idx == null || streamIdx == null || idx == streamIdx
    }
    val hints = stream.behaviorHints
    val group = bingeGroup?.takeIf { it.isNotBlank() }
    val streamGroup = hints?.bingeGroup?.takeIf { it.isNotBlank() }
    if (group != null && streamGroup != null && group != streamGroup) return false
    val name = filename?.takeIf { it.isNotBlank() }
    val streamName = hints?.filename?.takeIf { it.isNotBlank() }
    if (name != null && streamName != null) return name == streamName
    val size = videoSize
    val streamSize = hints?.videoSize
    if (size != null && streamSize != null) return size == streamSize
    return false
}
