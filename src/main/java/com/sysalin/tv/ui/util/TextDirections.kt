package com.sysalin.tv.ui.util

import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * The direction of [text] judged by its first strong character: Hebrew, Arabic and the other
 * right-to-left scripts give Rtl, anything else Ltr.
 */
fun contentLayoutDirection(text: String): LayoutDirection {
    for (ch in text) {
        when (Character.getDirectionality(ch)) {
            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> return LayoutDirection.Rtl
            Character.DIRECTIONALITY_LEFT_TO_RIGHT -> return LayoutDirection.Ltr
        }
    }
    return LayoutDirection.Ltr
}

/** The text direction that matches [contentLayoutDirection] for [text]. */
fun contentTextDirection(text: String): TextDirection =
    if (contentLayoutDirection(text) == LayoutDirection.Rtl) TextDirection.Rtl else TextDirection.Ltr
