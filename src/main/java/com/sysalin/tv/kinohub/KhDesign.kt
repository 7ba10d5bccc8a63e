package com.sysalin.tv.kinohub

import androidx.compose.ui.graphics.Color

// Glass design tokens: one source for fills, edges, tints and text tones.
object KhDesign {
    // Translucent black glass fills, plain and focused.
    val Glass = Color(0x6B000000)
    /**
     * Alpha 0x6B ≈ 42% plain, 0x9E ≈ 62% focused; focus only darkens the glass.
     */
    val GlassFocus = Color(0x9E000000)

    // Fill for rows inside sheets.
    val GlassRow = Color(0x47000000)

    /**
     * Alpha 0xF0 ≈ 94%: sheets nearly hide what lies behind.
     */
    val Sheet = Color(0xF0000000)
    val Hairline = Color(0x24FFFFFF)
    val FocusLine = Color(0xB3FFFFFF)
    val Tint = Color(0x14FFFFFF)
    val TintHi = Color(0x24FFFFFF)
    val Control = Color(0x2EFFFFFF)

    val Text2 = Color(0xFFD2D2D8)
    val Text3 = Color(0xFF9C9CA5)
    val Gold = Color(0xFFF2C94C)
}
