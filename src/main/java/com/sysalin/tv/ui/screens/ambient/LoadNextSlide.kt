/*
 * Loads the given next slide at screen size by delegating straight to loadSlide.
 */
package com.sysalin.tv.ui.screens.ambient

import android.content.Context

internal suspend fun loadNextSlide(
    context: Context,
    next: AmbientSlide,
    screenWidthPx: Int,
    screenHeightPx: Int
): LoadedSlide? = loadSlide(context, next, screenWidthPx, screenHeightPx)
