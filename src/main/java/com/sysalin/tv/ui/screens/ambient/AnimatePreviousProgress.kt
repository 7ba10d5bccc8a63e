/*
 * Drives the previous-slide progress value to 1 at constant speed.
 */
package com.sysalin.tv.ui.screens.ambient

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animatePreviousProgress(previousProgress: Animatable<Float, AnimationVector1D>) {
    // Starting from 0, it reaches 0.5 after 700 of 1400 ms.
    previousProgress.animateTo(1f, tween(1400, easing = LinearEasing))
}
