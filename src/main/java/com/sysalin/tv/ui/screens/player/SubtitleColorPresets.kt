package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

// Preset colours shown for the text and outline controls.
val SubtitleTextColorPresets: List<Color> = listOf(
    Color.White,
    Color(0xFFD9D9D9),
    Color(0xFFFFD700),
    Color(0xFF00E5FF),
    Color(0xFFFF5C5C),
    Color(0xFF00FF88),
)

val SubtitleOutlineColorPresets: List<Color> = listOf(
    Color.Black,
    Color.White,
    Color(0xFF00E5FF),
    Color(0xFFFF5C5C),
)

// Cue box opacity used when the current background has no opacity set.
const val SUBTITLE_BACKGROUND_DEFAULT_OPACITY = 0.75f

// Cue box presets; each applies at the current opacity (SUBTITLE_BACKGROUND_DEFAULT_OPACITY
// when none is set).
val SubtitleBackgroundColorPresets: List<Color> = listOf(
    Color.Black,
    Color(0xFF3A3A3A),
    Color.White,
    Color(0xFFFFD700),
    Color(0xFF1E3A8A),
)

/**
 * Sets a background colour at the current opacity, or the default opacity when none
 * is set.
 */
fun subtitleBackgroundColorFor(color: Color, currentBackground: Int): Int {
    val currentAlpha = Color(currentBackground).alpha
    // A zero alpha means no background is set, so picking a colour from "none" gives 75% opacity
    // instead of staying invisible.
    val alpha = if (currentAlpha > 0f) currentAlpha else SUBTITLE_BACKGROUND_DEFAULT_OPACITY
    return color.copy(alpha = alpha).toArgb()
}

/**
 * The opaque preset matching [background]: the alpha byte is forced opaque when a
 * colour is set, and 0 is returned when the background is fully transparent.
 */
fun selectedSubtitleBackgroundPreset(background: Int): Int {
    // ushr keeps the alpha as 0..255; a signed shift would turn alpha 0x80 and above negative.
    // Example: 0x80000000 becomes 0xFF000000.
    return if ((background ushr 24) > 0) (background or 0xFF000000.toInt()) else 0
}
