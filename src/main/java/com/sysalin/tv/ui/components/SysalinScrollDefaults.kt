/*
 * Provides a shared BringIntoViewSpec that scrolls an item so its centre lands at a fraction of
 * the viewport, SysalinFocus.tokens.scrollViewportTarget. The scroll is animated with a
 * low-stiffness spring damped at 0.95.
 */
package com.sysalin.tv.ui.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import com.sysalin.tv.ui.theme.SysalinFocus
import com.sysalin.tv.ui.theme.SysalinMotion

@OptIn(ExperimentalFoundationApi::class)
object SysalinScrollDefaults {
    val smoothScrollSpec: BringIntoViewSpec = object : BringIntoViewSpec {
        private val minForwardAdjustment = 12f

        override val scrollAnimationSpec: AnimationSpec<Float> = spring<Float>(
            dampingRatio = 0.95f,
            stiffness = Spring.StiffnessLow
        )

        override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
            // An empty container or an empty item gives no scroll.
            if (containerSize <= 0f || size <= 0f) return 0f
            // For example, with a 1000px container and a target of 0.4, an item at offset 500 of
            // size 200 has its centre at 600, so the result is 600 minus 400, a forward scroll of
            // 200.
            val targetViewportOffset = containerSize * SysalinFocus.tokens.scrollViewportTarget
            val itemCenter = offset + size / 2f
            val finalOffset = itemCenter - targetViewportOffset
            val isFullyVisible = offset >= 0f && offset + size <= containerSize
            // Skip tiny forward adjustments when the item is already fully visible
            if (isFullyVisible && finalOffset > 0f && finalOffset < minForwardAdjustment) {
                return 0f
            }
            return finalOffset
        }
    }
}
