package com.sysalin.tv.data.local

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import java.util.Locale

/**
 * Subtitle choices and look of [PlayerSettings]. Colors are ARGB ints; [size] and
 * [verticalOffset] are percentages.
 */
data class SubtitleStyleSettings(
    val preferredLanguage: String = Locale.getDefault().language.lowercase(Locale.ROOT).ifBlank { "device" },
    private val isSystemDefaultPreferredLanguage: Boolean = true,
    val secondaryPreferredLanguage: String? = null,
    val useForcedSubtitles: Boolean = true,
    val showOnlyPreferredLanguages: Boolean = false,
    val stripSdh: Boolean = false,
    val size: Int = 100,
    val verticalOffset: Int = 5,
    val bold: Boolean = false,
    val textColor: Int = Color.White.toArgb(),
    val backgroundColor: Int = Color.Transparent.toArgb(),
    val outlineEnabled: Boolean = true,
    val outlineColor: Int = Color.Black.toArgb(),
    val outlineWidth: Int = 2,
    val hdrStyleEnabled: Boolean = false,
    val hdrTextColor: Int = Color.White.toArgb(),
    /** Percent of full brightness for subtitles on HDR video. */
    val hdrBrightness: Int = 40,
    val hdrDimPlayerControls: Boolean = false,
    val fontId: String = "default",
    val backgroundRadius: Int = 0,
    val shadowEnabled: Boolean = false,
    val shadowOpacity: Int = 75,
    val shadowSize: Int = 2,
) {
    /** True when [preferredLanguage] is the device language because no language was chosen. */
    fun isPreferredLanguageSystemDefault(): Boolean = isSystemDefaultPreferredLanguage

    /**
     * Brightness applied to colors a subtitle file sets itself: [hdrBrightness] while the HDR
     * style is on, else full.
     */
    val fileColorBrightness: Float
        get() = if (hdrStyleEnabled) hdrBrightness.coerceIn(0, 100) / 100f else 1f
}
