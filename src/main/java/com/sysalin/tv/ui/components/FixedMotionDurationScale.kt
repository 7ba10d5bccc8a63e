package com.sysalin.tv.ui.components

import androidx.compose.ui.MotionDurationScale

/**
 * Runs animations at their own speed whatever the system animator scale, for motion that carries
 * content (auto-scrolling text) rather than decoration.
 */
object FixedMotionDurationScale : MotionDurationScale {
    override val scaleFactor: Float = 1f
}
