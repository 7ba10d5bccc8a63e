/*
 * Fades the genres in by driving the given alpha to 1 after a pause.
 */
package com.sysalin.tv.ui.screens.ambient

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

import kotlinx.coroutines.delay

internal suspend fun animateGenres(genresAlpha: Animatable<Float, AnimationVector1D>) {
    // Cancelling the caller's coroutine during this wait skips the 450 ms fade.
    delay(350)
    genresAlpha.animateTo(1f, tween(450, easing = LinearOutSlowInEasing))
}
