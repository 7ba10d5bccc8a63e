/*
 * Animates 260 pixels up, floored at zero: 200 targets 0, not -60.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.ScrollState

internal suspend fun scrollDetailsUp(detailsScrollState: ScrollState) {
    val target = (detailsScrollState.value - 260).coerceAtLeast(0)
    detailsScrollState.animateScrollTo(target)
}
