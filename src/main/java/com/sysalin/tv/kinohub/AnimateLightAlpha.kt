package com.sysalin.tv.kinohub

import androidx.compose.animation.core.tween

/** Fade the light in to full opacity over 100 ms. */
internal suspend fun animateLightAlpha(light: FocusLight) {
    // Uses tween's default easing, unlike the LightEase moves for x and w.
    light.a.animateTo(1f, tween(100))
}
