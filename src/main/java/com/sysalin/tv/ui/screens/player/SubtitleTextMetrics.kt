/*
 * Immutable set of pixel measurements for drawing subtitle text, and typeface may stay null.
 */
package com.sysalin.tv.ui.screens.player

import android.graphics.Typeface

data class SubtitleTextMetrics(
    val textSizePx: Float,
    val bold: Boolean,
    val scaleX: Float,
    val innerPaddingPx: Float,
    val wrapWidthPx: Float,
    val centerXPx: Float,
    val typeface: Typeface? = null
)
