package com.sysalin.tv.ui.screens.player

/** Margins of the libass overlay. */
data class LibassOverlayMargins(
    val top: Int,
    val bottom: Int,
    val left: Int,
    val right: Int,
)
