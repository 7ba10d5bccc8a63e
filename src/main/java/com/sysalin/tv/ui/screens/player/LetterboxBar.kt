/*
 * Holds the left, top, right and bottom edges of one letterbox bar.
 */
package com.sysalin.tv.ui.screens.player

data class LetterboxBar(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
