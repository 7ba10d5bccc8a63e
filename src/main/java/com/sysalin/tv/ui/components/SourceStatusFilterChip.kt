/*
 * Renders a TV filter chip for one source whose look follows its status. An error status tints the
 * container, border and label with the error color and starts a one-time animation: the alpha
 * pulses, then the chip shakes sideways. A loading status shimmers the label. Focus is tracked
 * locally, and it does two things: it picks the content color, and it can select the chip as soon
 * as it gains focus. Clicks on a chip that is not selectable never reach the caller.
 */
package com.sysalin.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.FilterChip
import androidx.tv.material3.FilterChipDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.contentTextDirection

/**
 * onFocusSelect lets focus alone select the chip, without a click; it is only called for chips
 * that are selectable and not already selected.
 */
@Composable
fun SourceStatusFilterChip(
    name: String,
    isSelected: Boolean,
    status: SourceChipStatus = SourceChipStatus.SUCCESS,
    isSelectable: Boolean = true,
    onClick: () -> Unit,
    onFocusSelect: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Set only from onFocusChanged; it matters only to contentColor.
    var isFocused by remember { mutableStateOf(false) }
    val isError = status == SourceChipStatus.ERROR
    val isLoading = status == SourceChipStatus.LOADING
    // Horizontal offset in pixels, applied as translationX; it rests at 0.
    val shakeOffsetPx = remember { Animatable(0f) }
    val alphaPulse = remember { Animatable(1f) }

    // On entering the error state, pulse the alpha once and then shake horizontally.
    LaunchedEffect(isError) {
        // Both values are snapped to rest before the isError check. A change of isError restarts
        // this effect and cancels the running animation, so leaving the error state mid-shake
        // returns the chip straight to full alpha and zero offset.
        shakeOffsetPx.snapTo(0f)
        alphaPulse.snapTo(1f)
        if (!isError) return@LaunchedEffect

        // These suspend calls run in sequence. The pulse takes 120+160=280 ms before the shake
        // starts, and the shake takes 80+110+90+90+140=510 ms through 3, -3, 2, -2 and 0 px, about
        // 790 ms in all.
        alphaPulse.animateTo(0.9f, animationSpec = tween(120, easing = FastOutSlowInEasing))
        alphaPulse.animateTo(1f, animationSpec = tween(160, easing = FastOutSlowInEasing))

        shakeOffsetPx.animateTo(3f, animationSpec = tween(80, easing = FastOutSlowInEasing))
        shakeOffsetPx.animateTo(-3f, animationSpec = tween(110, easing = FastOutSlowInEasing))
        shakeOffsetPx.animateTo(2f, animationSpec = tween(90, easing = FastOutSlowInEasing))
        shakeOffsetPx.animateTo(-2f, animationSpec = tween(90, easing = FastOutSlowInEasing))
        shakeOffsetPx.animateTo(0f, animationSpec = tween(140, easing = FastOutSlowInEasing))
    }

    // Error takes priority over focus and selection, so a focused error chip still shows the error
    // color.
    val contentColor = when {
        isError -> SysalinTheme.colors.error
        isFocused || isSelected -> SysalinTheme.colors.onSecondary
        else -> SysalinTheme.colors.textSecondary
    }

    // A chip that is not selectable still shows as selected or focused, but its click is dropped.
    FilterChip(
        selected = isSelected,
        onClick = { if (isSelectable) onClick() },
        modifier = modifier
            .graphicsLayer {
                // The animated values are read inside the layer block, so each animation frame
                // updates the layer without recomposing the chip.
                alpha = alphaPulse.value
                translationX = shakeOffsetPx.value
            }
            .onFocusChanged {
                isFocused = it.isFocused
                // isSelected is the value from the last composition, so focusing a chip that is
                // already selected does not fire onFocusSelect again.
                if (it.isFocused && !isSelected && isSelectable) {
                    onFocusSelect?.invoke()
                }
            },
        shape = FilterChipDefaults.shape(shape = RoundedCornerShape(20.dp)),
        colors = FilterChipDefaults.colors(
            containerColor = if (isError) {
                // The error tint rises by state: 0.05 at rest, 0.07 selected, 0.08 focused and
                // 0.09 focused and selected, so every state stays distinct while in error.
                SysalinTheme.colors.error.copy(alpha = 0.05f)
            } else {
                SysalinTheme.colors.backgroundCard
            },
            contentColor = contentColor,
            focusedContainerColor = if (isError) {
                SysalinTheme.colors.error.copy(alpha = 0.08f)
            } else {
                SysalinTheme.colors.secondary
            },
            focusedContentColor = contentColor,
            selectedContainerColor = if (isError) {
                SysalinTheme.colors.error.copy(alpha = 0.07f)
            } else {
                SysalinTheme.colors.secondary
            },
            selectedContentColor = contentColor,
            focusedSelectedContainerColor = if (isError) {
                SysalinTheme.colors.error.copy(alpha = 0.09f)
            } else {
                SysalinTheme.colors.secondary
            },
            focusedSelectedContentColor = contentColor
        ),
        border = FilterChipDefaults.border(
            border = Border(
                BorderStroke(
                    SysalinTheme.spacing.hairline,
                    if (isError) SysalinTheme.colors.error.copy(alpha = 0.7f) else SysalinTheme.colors.border
                ),
                shape = RoundedCornerShape(20.dp)
            ),
            focusedBorder = Border(
                if (isError) {
                    // Focused borders use the thicker xxs stroke instead of hairline, which makes
                    // focus visible in both the error and normal styles.
                    BorderStroke(SysalinTheme.spacing.xxs, SysalinTheme.colors.error.copy(alpha = 0.8f))
                } else {
                    SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs)
                },
                shape = RoundedCornerShape(20.dp)
            ),
            selectedBorder = Border(
                BorderStroke(
                    SysalinTheme.spacing.hairline,
                    if (isError) SysalinTheme.colors.error.copy(alpha = 0.75f) else SysalinTheme.colors.primary
                ),
                shape = RoundedCornerShape(20.dp)
            ),
            focusedSelectedBorder = Border(
                if (isError) {
                    BorderStroke(SysalinTheme.spacing.xxs, SysalinTheme.colors.error.copy(alpha = 0.8f))
                } else {
                    SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs)
                },
                shape = RoundedCornerShape(20.dp)
            )
        )
    ) {
        // The shimmer runs only while the status is LOADING. The text direction is derived from
        // the name itself through contentTextDirection.
        Text(
            text = name,
            modifier = Modifier.shimmer(isLoading),
            color = contentColor,
            style = MaterialTheme.typography.labelLarge.copy(
                textDirection = contentTextDirection(name)
            )
        )
    }
}
