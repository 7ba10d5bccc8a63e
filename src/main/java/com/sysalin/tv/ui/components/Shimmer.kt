package com.sysalin.tv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Lightweight shimmer (loading sweep) effect implemented as a mask that reveals a repeating
 * gradient band over the shape's own alpha. Works for any shape/size without pre-computing
 * bitmaps, and does nothing when [active] is false.
 */
@Composable
fun Modifier.shimmer(active: Boolean = true): Modifier {
    // Returns before the transition is remembered, so no animation runs while inactive.
    if (!active) return this
    val transition = rememberInfiniteTransition(label = "shimmer")
    // One linear 2.4 s sweep that restarts from the left edge each cycle.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_progress"
    )
    // Compositing offscreen + DstIn lets us knock out the content with the gradient's alpha,
    // which is what makes the sweep confined to the content's own shape on any background.
    return this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithCache {
            val bandWidth = size.width * 0.8f
            // Neutral alpha mask (zero RGB, varying alpha) — only the alpha matters under DstIn,
            // so the colour channels don't affect the result.
            val faint = Color.Black.copy(alpha = 0.35f)
            val opaque = Color.Black
            onDrawWithContent {
                drawContent()
                val travel = size.width + bandWidth
                // The band sweeps from fully off the left edge to the right edge. For example,
                // width 100 gives band 80 and travel 180, so start is -80 at progress 0 and 100 at
                // progress 1.
                val start = travel * progress - bandWidth
                // The gradient clamps beyond its ends, so content outside the band keeps 35% alpha
                // while the band centre shows it fully.
                drawRect(
                    brush = Brush.linearGradient(
                        colorStops = arrayOf(
                            0f to faint,
                            0.5f to opaque,
                            1f to faint
                        ),
                        start = Offset(start, 0f),
                        end = Offset(start + bandWidth, 0f)
                    ),
                    blendMode = BlendMode.DstIn
                )
            }
        }
}
