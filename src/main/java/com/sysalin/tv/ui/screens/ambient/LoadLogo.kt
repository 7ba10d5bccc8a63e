/*
 * Loads a logo bitmap from a URL, passing null as loadBitmap's third argument.
 */
package com.sysalin.tv.ui.screens.ambient

import android.content.Context

import androidx.compose.ui.graphics.ImageBitmap

private suspend fun loadLogo(context: Context, url: String): ImageBitmap? =
    loadBitmap(context, url, null)
