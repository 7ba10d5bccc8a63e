package com.sysalin.tv.ui.screens.ambient

import android.content.Context

/**
 * The list must be non-empty, because modulo by zero throws; the index is read, not advanced.
 */
internal suspend fun loadAvailableSlide(
    context: Context,
    available: List<AmbientSlide>,
    index: Int,
    screenWidthPx: Int,
    screenHeightPx: Int
): LoadedSlide? = loadSlide(
    context,
    // The index wraps around so the slideshow cycles through the available slides
    available[index % available.size],
    screenWidthPx,
    screenHeightPx
)
