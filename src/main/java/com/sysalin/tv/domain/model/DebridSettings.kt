package com.sysalin.tv.domain.model

/** The profile's debrid accounts and how debrid streams are shown. */
data class DebridSettings(
    val enabled: Boolean = false,
    val realDebridApiKey: String = "",
    val torboxApiKey: String = "",
    val premiumizeApiKey: String = "",
    /** Show only torrents that a debrid account has cached. */
    val cachedOnly: Boolean = false,
    /** Templates for the name and description of debrid streams; blank for the default. */
    val streamNameTemplate: String = "",
    val streamDescriptionTemplate: String = "",
)
