/*
 * Models a kotlinx.serialization party payload; absent keys decode to null or an empty member
 * list.
 */
package com.sysalin.tv.core.party

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName binds memberId and serverTimeMs to the snake_case keys member_id and server_time_ms.
 */
@Serializable
data class PartySnapshot(
    val party: PartyInfo? = null,
    val members: List<PartyMember> = emptyList(),
    @SerialName("member_id") val memberId: String? = null,
    @SerialName("server_time_ms") val serverTimeMs: Long? = null,
    val error: String? = null,
    val ok: Boolean? = null
)
