package com.sysalin.tv.kinohub

import androidx.compose.animation.core.tween

/** Slide the light to [target]'s x over [durationMs]. */
internal suspend fun animateLightX(light: FocusLight, target: Span, durationMs: Int) {
    // Suspends until the slide ends. A later animateTo on x cancels it.
    light.x.animateTo(target.x, tween(durationMs, easing = LightEase))
}
