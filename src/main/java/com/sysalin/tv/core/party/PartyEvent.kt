/*
 * Closed set of party events: member, control and media changes carry data, while Ended and
 * Removed carry none.
 */
package com.sysalin.tv.core.party

sealed interface PartyEvent {
    data class MemberJoined(val name: String) : PartyEvent
    data class MemberLeft(val name: String) : PartyEvent
    data class ControlChanged(val hostOnly: Boolean) : PartyEvent
    data class MediaChanged(val media: PartyMedia) : PartyEvent
    data object Ended : PartyEvent
    data object Removed : PartyEvent
}
