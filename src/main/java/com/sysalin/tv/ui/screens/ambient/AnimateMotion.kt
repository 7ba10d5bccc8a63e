/*
 * Drives a motion progress value to 1 at constant speed.
 */
package com.sysalin.tv.ui.screens.ambient

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateMotion(motionProgress: Animatable<Float, AnimationVector1D>) {
    // Starting from 0, linear easing reaches 0.5 after about 6475 ms.
    motionProgress.animateTo(1f, tween(12950, easing = LinearEasing))
}
