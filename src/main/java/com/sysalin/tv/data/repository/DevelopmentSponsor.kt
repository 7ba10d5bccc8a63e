package com.sysalin.tv.data.repository

/** Someone who backs the app's development, as the supporters screen lists them. */
data class DevelopmentSponsor(
    val id: String,
    val displayName: String,
    val avatarUrl: String?,
    val profileUrl: String,
    /** Orders the list: higher first. */
    val contributions: Int,
)
