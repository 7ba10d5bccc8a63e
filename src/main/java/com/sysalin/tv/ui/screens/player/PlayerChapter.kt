/*
 * Holds one chapter marker: its start time in milliseconds and an optional title.
 */
package com.sysalin.tv.ui.screens.player

data class PlayerChapter(
    val startMs: Long,
    val title: String?,
)
