package com.sysalin.tv.kinohub

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Focus light of one shelf: the glow's x position, width and alpha as
// three animated floats.
internal class FocusLight {
    /**
     * All three start at 0, so the glow begins hidden and zero-width.
     */
    val x = Animatable(0f)
    val w = Animatable(0f)
    val a = Animatable(0f)
}
