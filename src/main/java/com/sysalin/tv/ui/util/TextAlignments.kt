package com.sysalin.tv.ui.util

import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextDirection

/** The absolute (layout-direction independent) side that text of [direction] starts from. */
fun toAbsoluteAlignment(direction: TextDirection): Alignment.Horizontal =
    if (direction == TextDirection.Rtl) AbsoluteAlignment.Right else AbsoluteAlignment.Left
