package com.sysalin.tv.core.party

/**
 * Profile of a party participant: display name, optional image URL and optional color.
 */
data class PartyProfile(
    val name: String,
    val imageUrl: String?,
    val color: String?
)
