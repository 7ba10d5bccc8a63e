/*
 * Immutable stream lookup key; equality and hashing use all four fields.
 */
package com.sysalin.tv.ui.screens.player

internal data class SourceStreamsRequest(
    val type: String,
    val videoId: String,
    val season: Int?,
    val episode: Int?
)
