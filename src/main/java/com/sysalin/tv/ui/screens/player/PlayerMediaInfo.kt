package com.sysalin.tv.ui.screens.player

/**
 * Null means the value is unknown. An empty list means nothing was reported.
 */
data class PlayerMediaInfo(
    val videoCodec: String? = null,
    val videoWidth: Int? = null,
    val videoHeight: Int? = null,
    val audioCodec: String? = null,
    val audioProfiles: List<String> = emptyList(),
    val audioChannels: Int? = null,
    val hdr: List<String> = emptyList(),
    val bitDepth: Int? = null
)
