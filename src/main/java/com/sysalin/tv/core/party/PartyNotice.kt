package com.sysalin.tv.core.party

/** Notice about a party member's playback action. */
data class PartyNotice(
    val name: String,
    val action: PartyAction,
    val positionMs: Long,
    val rate: Float
)
