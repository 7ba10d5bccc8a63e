/*
 * Draws one swatch of the subtitle color row inside a lazy list. It is marked selected when its
 * ARGB value matches the stored selection, and it passes its own color to the callback on click.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

@Composable
private fun LazyItemScope.SubtitleColorSwatchItem(
    index: Int,
    items: List<Color>,
    selectedColor: Int,
    onColorSelected: (Color) -> Unit,
    firstSwatchFocusRequester: FocusRequester,
) {
    // Throws if index is outside items.
    val color = items[index]
    ColorOption(
        color = color,
        isSelected = color.toArgb() == selectedColor,
        onClick = { onColorSelected(color) },
        // Only the first swatch takes the row's initial focus.
        modifier = Modifier.then(if (index == 0) Modifier.focusRequester(firstSwatchFocusRequester) else Modifier),
    )
}
