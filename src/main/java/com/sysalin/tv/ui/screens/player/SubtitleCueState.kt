package com.sysalin.tv.ui.screens.player

/** Latest subtitle cue plus a version that increases on every change. */
data class SubtitleCueState(
    val version: Long = 0L,
    val visible: Boolean = false,
    val text: String = "",
    val hasBitmap: Boolean = false
)
