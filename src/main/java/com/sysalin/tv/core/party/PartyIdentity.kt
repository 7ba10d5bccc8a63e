/*
 * Device identity data for a party; the avatar and profile fields are nullable.
 */
package com.sysalin.tv.core.party

data class PartyIdentity(
    val deviceId: String,
    val displayName: String,
    val avatarUrl: String?,
    val avatarColor: String?,
    val profileIndex: Int?,
)
