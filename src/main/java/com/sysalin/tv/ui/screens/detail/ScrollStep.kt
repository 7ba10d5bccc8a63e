/*
 * Scrolls the receiving scope by one step, in pixels.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.gestures.ScrollScope

internal suspend fun ScrollScope.scrollStep(step: Float) {
    scrollBy(step)
}
