/*
 * Three choices for a subtitle's vertical position.
 */
package com.sysalin.tv.ui.screens.player

enum class SubtitleVerticalPosition {
    TOP, MIDDLE, BOTTOM
}
