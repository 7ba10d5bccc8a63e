/*
 * Holds a party's identity, code, host, media, playback and member limit, read from or written as
 * snake_case JSON.
 */
package com.sysalin.tv.core.party

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to defaults, e.g. no max_members gives 3.
 */
@Serializable
data class PartyInfo(
    val id: String,
    val code: String,
    @SerialName("host_member_id") val hostMemberId: String? = null,
    @SerialName("host_only") val hostOnly: Boolean = false,
    val media: PartyMedia,
    val playback: PartyPlayback? = null,
    @SerialName("max_members") val maxMembers: Int = 3
)
