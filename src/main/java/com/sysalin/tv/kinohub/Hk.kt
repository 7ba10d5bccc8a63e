/*
 * Holds the home screen's colours and dp sizes as constants. Colours are 0xAARRGGBB values, so
 * CardPlate and Track are translucent white.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Кольори й розміри головного екрана.
internal object Hk {
    val Bg = Color(0xFF07070A)
    val Text2 = Color(0xFFD2D2D8)
    val Text3 = Color(0xFF9C9CA5)
    val Gold = Color(0xFFF2C94C)
    val CardPlate = Color(0x1FFFFFFF)
    val Track = Color(0x4DFFFFFF)
    val Start = 52.dp
    val CardW = 216.dp
    val CardH = 122.dp
    val TopH = 258.dp
    val RowTitleH = 30.dp
}
