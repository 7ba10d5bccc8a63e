package com.sysalin.tv.data.repository

/**
 * A delivery URL for an addon event; [resource] is [ADDON_PLAYER_RESOURCE] or
 * [ADDON_LIBRARY_RESOURCE].
 */
internal data class AddonDelivery(
    val addonId: String,
    val resource: String,
    val url: String
)
