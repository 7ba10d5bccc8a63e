/*
 * Serializable playback status of a party member, written in JSON as the lowercase strings
 * browsing, loading, buffering, ready and behind.
 */
package com.sysalin.tv.core.party

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PartyMemberStatus {
    @SerialName("browsing") Browsing,
    @SerialName("loading") Loading,
    @SerialName("buffering") Buffering,
    @SerialName("ready") Ready,
    @SerialName("behind") Behind
}
