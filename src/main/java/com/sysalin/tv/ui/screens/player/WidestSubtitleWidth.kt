package com.sysalin.tv.ui.screens.player

import android.graphics.Paint

/**
 * Widest measured subtitle block among [texts].
 *
 * @param texts subtitle texts to measure
 * @param metrics subtitle text metrics used for measuring
 * @return the largest measured width in pixels, or `null` when [texts] is empty
 */
fun widestSubtitleWidth(texts: List<String>, metrics: SubtitleTextMetrics): Float? {
    // One anti-aliased Paint is reused to measure every text.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var widest: Float? = null
    for (text in texts) {
        val measured = subtitleBlockWidthPx(text, metrics, paint::measureText)
        // The first measurement seeds the result, so an empty list returns null, not 0.
        widest = widest?.let { maxOf(it, measured) } ?: measured
    }
    return widest
}
