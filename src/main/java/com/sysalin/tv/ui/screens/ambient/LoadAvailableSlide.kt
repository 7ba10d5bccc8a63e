package com.sysalin.tv.ui.screens.ambient

import android.content.Context

import kotlin.jvm.internal.Ref

/**
 * The list must be non-empty, because modulo by zero throws; the index is read, not advanced.
 */
private suspend fun loadAvailableSlide(
    context: Context,
    available: List<AmbientSlide>,
    index: Ref.IntRef,
    screenWidthPx: Int,
    screenHeightPx: Int
): LoadedSlide? = loadSlide(
    context,
    // The index wraps around so the slideshow cycles through the available slides
    available[index.element % available.size],
    screenWidthPx,
    screenHeightPx
)
