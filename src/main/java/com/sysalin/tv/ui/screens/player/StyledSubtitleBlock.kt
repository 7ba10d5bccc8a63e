/*
 * Holds one subtitle text block with its placement, defaulting to bottom and centre.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.text.AnnotatedString

data class StyledSubtitleBlock(
    val text: AnnotatedString,
    val vertical: SubtitleVerticalPosition = SubtitleVerticalPosition.BOTTOM,
    val horizontal: SubtitleHorizontalPosition = SubtitleHorizontalPosition.CENTER
)
