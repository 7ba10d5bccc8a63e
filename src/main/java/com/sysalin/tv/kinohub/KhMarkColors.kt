package com.sysalin.tv.kinohub

import androidx.compose.ui.graphics.Color

// UA flag colours for the marks.
internal object KhMarkColors {
    /**
     * Same values as Kh.UaBlue and Kh.UaYellow; edit both together.
     */
    val UaBlue = Color(0xFF0B5FD6)
    val UaYellow = Color(0xFFFFD43B)
}
