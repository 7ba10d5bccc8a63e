/*
 * Animates 260 pixels down, capped at maxValue: 100 with max 300 targets 300.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.ScrollState

internal suspend fun scrollDetailsDown(detailsScrollState: ScrollState) {
    val target = (detailsScrollState.value + 260)
        .coerceAtMost(detailsScrollState.maxValue)
    detailsScrollState.animateScrollTo(target)
}
