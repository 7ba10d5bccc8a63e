/*
 * Serializable party participant; JSON uses display_name, avatar_url and avatar_color keys, and
 * absent avatar fields decode as null.
 */
package com.sysalin.tv.core.party

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PartyMember(
    val id: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("avatar_color") val avatarColor: String? = null
)
