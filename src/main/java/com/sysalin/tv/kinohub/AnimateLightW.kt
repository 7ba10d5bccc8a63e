package com.sysalin.tv.kinohub

import androidx.compose.animation.core.tween

/** Resize the light to [target]'s width over [durationMs]. */
internal suspend fun animateLightW(light: FocusLight, target: Span, durationMs: Int) {
    // Suspends until resized. A later animateTo on w cancels it.
    light.w.animateTo(target.w, tween(durationMs, easing = LightEase))
}
