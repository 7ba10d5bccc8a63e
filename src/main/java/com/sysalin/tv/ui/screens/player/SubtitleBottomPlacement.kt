package com.sysalin.tv.ui.screens.player

/**
 * Bottom inset placement for subtitles: [paddingPx] is the minimum inset and
 * [fraction] is the share of the remaining container height added on top of it.
 */
internal data class SubtitleBottomPlacement(val paddingPx: Int, val fraction: Float) {
    /** Bottom inset (px) for a container [heightPx] tall. */
    fun insetPx(heightPx: Int): Float = paddingPx + (heightPx - paddingPx) * fraction
}
