/*
 * Pairs a slide with its required backdrop bitmap and an optional logo.
 */
package com.sysalin.tv.ui.screens.ambient

import androidx.compose.ui.graphics.ImageBitmap

internal class LoadedSlide(
    val slide: AmbientSlide,
    val backdrop: ImageBitmap,
    val logo: ImageBitmap?
)
