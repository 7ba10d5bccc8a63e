package com.sysalin.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.tv.material3.LocalTextStyle
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext
import kotlin.math.min

private const val AUTO_SCROLL_START_DELAY_MS = 3000L
private const val AUTO_SCROLL_END_PAUSE_MS = 3000L
private const val AUTO_SCROLL_MS_PER_LINE = 2500
private const val AUTO_SCROLL_RETURN_DURATION_MS = 600
private const val AUTO_SCROLL_FADE_FRACTION = 0.18f
private const val AUTO_SCROLL_MAX_CYCLES = 3

/**
 * Renders [text] in at most [maxLines] lines and, when [autoScrollEnabled],
 * scrolls through the clipped lines at ~2.5 s per hidden line, with fades at
 * the edges. Short texts render ellipsized; after each pass the text returns
 * to the top over 600 ms. Scrolling repeats up to three times.
 */
@Composable
fun AutoScrollingText(
    text: String,
    style: TextStyle,
    color: Color,
    maxLines: Int,
    autoScrollEnabled: Boolean,
    modifier: Modifier = Modifier,
    // While this returns true, scrolling stops; it is observed as snapshot
    // state and scrolling restarts from the top once it turns false.
    paused: () -> Boolean = { false },
    // Reports true while the first scroll pass is pending or running, and
    // false once it has finished, when paused, when the text doesn't scroll,
    // or on dispose.
    onScrollHoldChanged: (Boolean) -> Unit = {},
) {
    // DisposableEffect(Unit) never restarts, so onDispose reads the callback through this holder
    // to call the latest one.
    val currentOnScrollHoldChanged by rememberUpdatedState(onScrollHoldChanged)
    DisposableEffect(Unit) {
        onDispose { currentOnScrollHoldChanged(false) }
    }
    // Keyed on text, so a new text gets a fresh animation-scale check in the scrolling branch.
    val animationsDisabled = remember(text) { mutableStateOf(false) }
    if (!autoScrollEnabled || animationsDisabled.value) {
        EllipsizedText(text, style, color, maxLines, modifier)
        LaunchedEffect(text) {
            currentOnScrollHoldChanged(false)
        }
        return
    }

    BoxWithConstraints(modifier = modifier) {
        val mergedStyle = LocalTextStyle.current.merge(style)
        val textMeasurer = rememberTextMeasurer()
        val measured = remember(text, mergedStyle, constraints.maxWidth, textMeasurer) {
            // Line breaking needs a bounded width; without one, the text is shown ellipsized.
            if (constraints.hasBoundedWidth) {
                textMeasurer.measure(
                    text = text,
                    style = mergedStyle,
                    // Same width budget as the rendered Text: maxLines/ellipsis
                    // and height don't influence line breaking.
                    constraints = Constraints(maxWidth = constraints.maxWidth),
                )
            } else {
                null
            }
        } ?: run {
            // Plain Modifier, because the caller's modifier is already on BoxWithConstraints.
            EllipsizedText(text, style, color, maxLines, Modifier)
            LaunchedEffect(text) {
                currentOnScrollHoldChanged(false)
            }
            return@BoxWithConstraints
        }

        // The text fits in maxLines, so it doesn't scroll and no hold is reported.
        if (measured.lineCount <= maxLines) {
            EllipsizedText(text, style, color, maxLines, Modifier)
            LaunchedEffect(text) {
                currentOnScrollHoldChanged(false)
            }
            return@BoxWithConstraints
        }

        val density = LocalDensity.current
        // Bottom of the last visible line, not maxLines times a line height, so uneven line
        // heights still clip exactly. With maxLines 3 and 40 px lines this is 120.
        val visibleHeightPx = measured.getLineBottom(maxLines - 1)
        // Always positive here, because lineCount exceeds maxLines.
        val overflowPx = (measured.size.height - visibleHeightPx).toFloat()
        val visibleHeightDp = with(density) { visibleHeightPx.toDp() }
        // Average visible line height. With 120 px over 3 lines it is 40; 80 px of overflow is
        // then 2 lines, or a 5000 ms pass.
        val lineHeightPx = visibleHeightPx.toFloat() / maxLines
        val currentPaused by rememberUpdatedState(paused)
        // Keyed on text, so a new text starts at offset 0.
        val scrollOffset = remember(text) { Animatable(0f) }

        // Keyed on overflowPx as well as text, so a width change that alters the hidden height
        // restarts the scroll with new bounds.
        LaunchedEffect(text, overflowPx) {
            // Read the system animation scale before switching to
            // FixedMotionDurationScale; with animations off, fall back to
            // ellipsized text.
            val motionDurationScale = coroutineContext[MotionDurationScale]?.scaleFactor
            // A missing MotionDurationScale gives null, which counts as animations enabled; only
            // an explicit 0 switches to ellipsized text.
            if (motionDurationScale == 0f) {
                animationsDisabled.value = true
                return@LaunchedEffect
            }

            // Scroll duration scales with the number of hidden lines.
            val scrollDurationMs = (overflowPx / lineHeightPx * AUTO_SCROLL_MS_PER_LINE)
                .toInt()
                .coerceAtLeast(1)
            withContext(FixedMotionDurationScale) {
                snapshotFlow { currentPaused() }
                    .distinctUntilChanged()
                    .collectLatest { shouldPause ->
                        currentOnScrollHoldChanged(!shouldPause)
                        if (shouldPause) return@collectLatest

                        // Restart from the top each time scrolling resumes.
                        scrollOffset.snapTo(0f)
                        // After the last cycle the block ends with the offset back at 0, and the
                        // text stays still until paused flips again.
                        repeat(AUTO_SCROLL_MAX_CYCLES) { index ->
                            delay(AUTO_SCROLL_START_DELAY_MS)
                            scrollOffset.animateTo(
                                targetValue = overflowPx,
                                animationSpec = tween(
                                    durationMillis = scrollDurationMs,
                                    easing = LinearEasing,
                                ),
                            )
                            // The hold is released only after the end pause, before the return
                            // animation.
                            delay(AUTO_SCROLL_END_PAUSE_MS)
                            // Release the hold after the first pass; further
                            // passes still run.
                            if (index == 0) {
                                currentOnScrollHoldChanged(false)
                            }
                            // This tween uses the default easing rather than LinearEasing.
                            scrollOffset.animateTo(
                                targetValue = 0f,
                                animationSpec = tween(
                                    durationMillis = AUTO_SCROLL_RETURN_DURATION_MS,
                                ),
                            )
                        }
                    }
            }
        }

        Box(
            modifier = Modifier
                .height(visibleHeightDp)
                // Offscreen group so DstOut erases only this layer's own
                // drawing. Must come before drawWithCache to apply.
                .graphicsLayer {
                    compositingStrategy = CompositingStrategy.Offscreen
                    clip = true
                }
                .drawWithCache {
                    // For example, a 120 px box gets 21.6 px fades.
                    val fadeHeightPx = size.height * AUTO_SCROLL_FADE_FRACTION
                    val bottomFadeTop = size.height - fadeHeightPx
                    val topEdgeBrush = Brush.verticalGradient(
                        colors = listOf(Color.Black, Color.Transparent),
                        startY = 0f,
                        endY = fadeHeightPx,
                    )
                    val bottomEdgeBrush = Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black),
                        startY = bottomFadeTop,
                        endY = size.height,
                    )
                    val fadeSize = Size(size.width, fadeHeightPx)
                    onDrawWithContent {
                        drawContent()
                        // Reading the offset here, and in translationY below, only redraws on each
                        // frame without recomposing.
                        val currentOffset = scrollOffset.value
                        // Zero at the top, reaching full strength once the text has scrolled by
                        // fadeHeightPx. With an 18 px fade, an offset of 9 gives 0.5.
                        val topAlpha = min(currentOffset, fadeHeightPx) / fadeHeightPx
                        // Bottom fade weakens as the end of the text comes
                        // into view.
                        val bottomAlpha =
                            min(overflowPx - currentOffset, fadeHeightPx) / fadeHeightPx
                        if (topAlpha > 0f) {
                            // DstOut with a black-to-transparent brush erases the text where the
                            // brush is opaque, so the edge fades to whatever is behind.
                            drawRect(
                                brush = topEdgeBrush,
                                size = fadeSize,
                                alpha = topAlpha,
                                blendMode = BlendMode.DstOut,
                            )
                        }
                        if (bottomAlpha > 0f) {
                            drawRect(
                                brush = bottomEdgeBrush,
                                topLeft = Offset(0f, size.height - fadeHeightPx),
                                size = fadeSize,
                                alpha = bottomAlpha,
                                blendMode = BlendMode.DstOut,
                            )
                        }
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // wrapContentHeight lets the text keep its intrinsic multi-line
            // height inside the maxLines-sized clip instead of compressing to
            // it; the graphicsLayer translation is purely visual and doesn't
            // affect measurement.
            Text(
                text = text,
                modifier = Modifier
                    .wrapContentHeight(align = Alignment.Top, unbounded = true)
                    .graphicsLayer { translationY = -scrollOffset.value },
                color = color,
                style = style,
            )
        }
    }
}

@Composable
private fun EllipsizedText(
    text: String,
    style: TextStyle,
    color: Color,
    maxLines: Int,
    modifier: Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = style,
        // Text beyond maxLines is ellipsized.
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}
