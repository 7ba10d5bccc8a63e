/*
 * Renders one color chip of a lazy row from its index, for use as item content; the caller
 * supplies the colors, selection, enabled state, focus requesters and callbacks, and each chip
 * reports focus and clicks back through them.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class ColorChipItemContent(
    private val items: List<Color>,
    private val focusKeyPrefix: String,
    private val enabled: Boolean,
    private val selectedColor: Int,
    private val colors: List<Color>,
    private val onMoveLeft: () -> Unit,
    private val focusRequesters: Map<String, FocusRequester>,
    private val onFocused: (String) -> Unit,
    private val onColorSelected: (Color) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val color = items[index]
        // The key joins the prefix and the ARGB int, e.g. prefix "text" and opaque white give
        // "text:-1", and it must match a key in focusRequesters or the chip gets a null requester.
        val itemFocusKey = "$focusKeyPrefix:${color.toArgb()}"
        // Disabled chips are drawn at 35% alpha, but the key and selection check still use the
        // unmodified color.
        ColorChip(
            color = if (enabled) color else color.copy(alpha = 0.35f),
            selected = color.toArgb() == selectedColor,
            enabled = enabled,
            // Only the first chip of the row hands focus back to the left.
            onMoveLeft = if (color == colors.firstOrNull()) onMoveLeft else null,
            focusRequester = focusRequesters[itemFocusKey],
            focusKey = itemFocusKey,
            onFocused = onFocused,
            onClick = { onColorSelected(color) }
        )
    }
}
