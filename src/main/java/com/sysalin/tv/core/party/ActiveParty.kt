package com.sysalin.tv.core.party

data class ActiveParty(
    val id: String,
    val code: String,
    val memberId: String,
    val hostMemberId: String?,
    val members: List<PartyMember>,
    /** Presence keyed by member id. */
    val presence: Map<String, PartyPresence>,
    val media: PartyMedia,
    val maxMembers: Int,
    val connected: Boolean,
    /** Host has restricted playback control to themself. */
    val hostOnly: Boolean = false,
    /** Whether the host is sharing. */
    val sharing: Boolean = false,
    /** Deep link for joining this party. */
    val inviteLink: String = "sysalin://party/$code",
) {
    /**
     * With no host id set, this is always false, since memberId is never null.
     */
    val isHost: Boolean get() = memberId == hostMemberId

    /** True when this member may drive playback: any member in an open
     *  party, or the host themself in a host-only one. */
    val canControl: Boolean get() = !hostOnly || isHost

    /**
     * Returns null when no member has this id; the first match wins on duplicates.
     */
    fun member(id: String?): PartyMember? = members.find { it.id == id }
}
