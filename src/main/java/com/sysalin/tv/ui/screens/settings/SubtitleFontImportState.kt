/*
 * Holds font import UI state, where every field defaults to inactive or null.
 */
package com.sysalin.tv.ui.screens.settings

import android.graphics.Bitmap

data class SubtitleFontImportState(
    val isActive: Boolean = false,
    val qrCodeBitmap: Bitmap? = null,
    val serverUrl: String? = null,
    val error: String? = null,
)
