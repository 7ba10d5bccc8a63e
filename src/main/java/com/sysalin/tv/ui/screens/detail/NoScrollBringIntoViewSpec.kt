/*
 * Bring-into-view spec that always returns zero, so focus changes never scroll the container.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.gestures.BringIntoViewSpec

internal class NoScrollBringIntoViewSpec : BringIntoViewSpec {
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        return 0f
    }
}
