/*
 * Keys each color swatch by its ARGB integer and ignores the index.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal val subtitleColorSwatchArgb: (Int, Color) -> Int = { _, color -> color.toArgb() }
