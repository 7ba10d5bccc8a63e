/*
 * Draws an endless spinner. An infinite transition counts frames from 0 to 60 every two seconds,
 * and a cached draw block turns that count into a rotating arc whose two ends chase each other.
 */
package com.sysalin.tv.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.util.lerp
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.theme.accentBrush

/**
 * Both arc ends use this curve, so each end moves slowly near its limits and fastest midway.
 */
private val LoadingEasing = CubicBezierEasing(0.333f, 0f, 0.667f, 1f)

@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified
) {
    // The default, Color.Unspecified, selects the theme's accent brush; any other color is painted
    // as a flat SolidColor.
    val accentBrush = if (color == Color.Unspecified) {
        accentBrush(SysalinTheme.palette)
    } else {
        SolidColor(color)
    }

    val infiniteTransition = rememberInfiniteTransition(label = "loading_indicator")

    // Rises linearly from 0 to 60 over 2000 ms, then restarts at 0; the timing below treats the
    // value as frame numbers.
    val frame by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 60f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing)
        ),
        label = "loading_frame"
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Spacer(
            modifier = Modifier
                .size(SysalinTheme.spacing.xxxl)
                .drawWithCache {
                    // The arc is laid out in a 350-unit box: radius 150 plus half the 50-unit
                    // stroke reaches 175, so the ring spans 75% of the smaller side. For example,
                    // 100 px gives a scale of about 0.214 and a radius of about 32 px.
                    val scale = size.minDimension * 0.75f / 350f
                    val canvasCenter = Offset(size.width / 2f, size.height / 2f)
                    val arcRadius = 150f * scale
                    val arcTopLeft = canvasCenter - Offset(arcRadius, arcRadius)
                    val arcSize = Size(arcRadius * 2, arcRadius * 2)
                    val strokeStyle = Stroke(
                        width = 50f * scale,
                        cap = StrokeCap.Round
                    )

                    onDrawBehind {
                        // Reading frame inside the draw lambda redraws on each tick without
                        // rebuilding the cached geometry.
                        val frameValue = frame
                        // The head grows over frames 0–50, and the tail waits until frame 10 and
                        // finishes at 60. At frames 0 and 60 the ends are one percent apart, so
                        // each loop starts and ends on a 3.6° sliver.
                        val grow = ((frameValue - 10f) / 50f).coerceIn(0f, 1f)
                        val fade = (frameValue / 50f).coerceIn(0f, 1f)
                        // Arc ends in percent of a full turn: the tail starts later and trails the head
                        val tail = lerp(
                            0f,
                            99f,
                            LoadingEasing.transform(grow)
                        )
                        val head = lerp(
                            1f,
                            100f,
                            LoadingEasing.transform(fade)
                        )
                        // Turns 363° per cycle from -90° (12 o'clock), then moves forward to where
                        // the tail currently sits.
                        val start = (frameValue / 60f) * 363f + -90f + tail * 3.6f

                        drawArc(
                            brush = accentBrush,
                            startAngle = start,
                            sweepAngle = 3.6f * (head - tail),
                            useCenter = false,
                            topLeft = arcTopLeft,
                            size = arcSize,
                            style = strokeStyle
                        )
                    }
                }
        )
    }
}
