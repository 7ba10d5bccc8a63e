/*
 * Gathers the supporting screens' palette in one object. The glass entries point at KhDesign
 * values, so changing KhDesign also changes them. The rest are literal 0xAARRGGBB colours.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.graphics.Color

// Palette for the supporting screens. The glass tones (plates, edge,
// control, panel) come from KhDesign.
internal object Kh {
    val Plate = KhDesign.Glass
    val PlateHi = KhDesign.GlassFocus
    val RowPlate = KhDesign.GlassRow
    val Edge = KhDesign.Hairline
    val Surface = Color(0x1FFFFFFF)
    val SurfaceHi = Color(0x33FFFFFF)
    val Control = KhDesign.Control
    val Panel = KhDesign.Sheet
    val Text2 = Color(0xFFC9C9D1)
    val Text3 = Color(0xFF9A9AA3)
    val Outline = Color(0xFF8E8E95)
    val Dash = Color(0xFF6A6A71)
    val Gold = Color(0xFFF2C94C)
    /**
     * GoldLine has the same value as Gold but is its own entry, so either one can be retuned
     * without touching the other.
     */
    val GoldLine = Color(0xFFF2C94C)
    val UaBlue = Color(0xFF0B5FD6)
    val UaYellow = Color(0xFFFFD43B)
    val Green = Color(0xFF36D27A)
    val Orange = Color(0xFFFFA826)
    val Red = Color(0xFFFF5A4E)
    val Scrim = Color(0xFF07070A) // opaque
}
