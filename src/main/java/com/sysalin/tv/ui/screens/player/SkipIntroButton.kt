/*
 * Draws a skip button for the current skip interval over the player, with a countdown bar that
 * hides the button by itself. The countdown advances only while the player controls are hidden,
 * and it resumes from where it paused when they hide again. Segment-category changes, dismissal
 * changes and the countdown's end drive three flags that feed isSkipIntroButtonVisible. The result
 * decides the enter and exit animation, the visibility callback and an automatic focus request,
 * and getSkipLabel turns the segment type into the button text.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.segmentCategory
import com.sysalin.tv.ui.theme.SysalinPrimitives
import com.sysalin.tv.ui.theme.SysalinTheme

@Composable
fun SkipIntroButton(
    interval: SkipInterval?,
    dismissed: Boolean,
    controlsVisible: Boolean,
    targetsPostCredits: Boolean = false,
    suppressFocus: Boolean = false,
    canFocus: Boolean = true,
    onSkip: () -> Unit,
    onDismiss: () -> Unit,
    onHideControls: (() -> Unit)? = null,
    onVisibilityChanged: (Boolean) -> Unit = {},
    onFocused: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    downFocusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    // Keep the last known segment type so the label stays while the button animates out.
    val stableInterval = remember { mutableStateOf<String?>(interval?.type) }
    // Writing state during composition updates the label whenever an interval exists, and a null
    // interval leaves the previous type in place.
    if (interval != null) {
        stableInterval.value = interval.type
    }

    // For example, with an interval present and dismissed true, this is true while the controls
    // are visible and false once they hide.
    val shouldShow = interval != null && (!dismissed || controlsVisible)

    // Track auto-hide state
    var autoHidden by remember { mutableStateOf(false) }
    // Track if user explicitly dismissed - prevents re-show after auto-hide
    var userExplicitlyDismissed by remember { mutableStateOf(false) }
    // Fallback focus requester for when no external one is provided
    val internalFocusRequester = remember { FocusRequester() }
    // An external requester wins, so callers can move focus to the button themselves. The internal
    // one only serves the button's own focus request.
    val focusRequesterToUse = focusRequester ?: internalFocusRequester
    val isFocusedState = remember { mutableStateOf(false) }

    // Auto-hide countdown progress, from 0f to 1f.
    val progress = remember { Animatable(1f) }

    // Reset hidden state when the segment category changes so each new skip prompt
    // gets its own countdown when shown.
    val stableType = interval?.type?.let { segmentCategory(it) }
    // This also runs on first composition and snaps the Animatable from its initial 1f to 0f.
    // Types that map to the same category keep the running countdown, while a null interval counts
    // as a change of key.
    LaunchedEffect(stableType) {
        autoHidden = false
        userExplicitlyDismissed = false
        progress.snapTo(0f)
    }

    // This runs on the first composition as well as on every change.
    LaunchedEffect(dismissed) {
        // Coming back from dismissed only restarts the countdown if no dismissal was recorded for
        // this segment category.
        if (!dismissed) {
            // Don't reset if user explicitly dismissed
            if (!userExplicitlyDismissed) {
                autoHidden = false
                progress.snapTo(0f)
            }
        } else {
            // The flag stays set until the segment category changes, so later un-dismissals keep
            // the auto-hidden state and the progress.
            userExplicitlyDismissed = true
        }
    }

    // Auto-hide and progress handling for a newly visible segment (wait for controls to hide).
    LaunchedEffect(shouldShow, autoHidden, controlsVisible, stableType) {
        // Showing the controls changes a key and cancels animateTo, which leaves progress where it
        // stopped, for example at 0.4. When the controls hide again, the duration is derived from
        // that 0.4, so the countdown continues instead of restarting.
        if (shouldShow && !autoHidden && !controlsVisible) {
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = skipIntroAutoHideRemainingMs(progress.value),
                    easing = LinearEasing
                )
            )
            // This is reached only if the animation finishes without being cancelled, because
            // cancellation throws out of animateTo.
            autoHidden = true
        }
    }

    LaunchedEffect(controlsVisible) {
        if (!controlsVisible && autoHidden) {
            // Once auto-hidden, the button stays hidden after controls hide again
        }
    }

    // Visibility: on while not auto-hidden (even if controls show) and not explicitly dismissed
    val isVisible = isSkipIntroButtonVisible(
        hasInterval = interval != null,
        dismissed = dismissed,
        controlsVisible = controlsVisible,
        autoHidden = autoHidden
    )

    // Reports the initial visibility once, then every change.
    LaunchedEffect(isVisible) {
        onVisibilityChanged(isVisible)
    }

    // Move focus to the skip button when it is visible while controls are hidden,
    // so OK/Enter works immediately.
    LaunchedEffect(isVisible, controlsVisible, suppressFocus, canFocus) {
        // Focus is not taken while the controls are on screen, so it doesn't pull focus away from
        // them.
        if (isVisible && !controlsVisible && !suppressFocus && canFocus) {
            // A failed request is swallowed, for instance when the requester is not yet attached
            // to a composed node.
            try {
                focusRequesterToUse.requestFocus()
            } catch (_: Exception) {
            }
        }
    }

    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(300)) + scaleIn(animationSpec = tween(300), initialScale = 0.8f),
        exit = fadeOut(animationSpec = tween(200)) + scaleOut(animationSpec = tween(200), targetScale = 0.8f)
    ) {
        // The requester is attached only while AnimatedVisibility composes the content, which
        // includes the exit animation.
        val focusModifier = Modifier
            .focusRequester(focusRequesterToUse)
            .focusProperties {
                // When this is false, the card cannot take focus, and the key handler below passes
                // every event on.
                this.canFocus = canFocus
                downFocusRequester?.let { this.down = it }
                upFocusRequester?.let { this.up = it }
                // Right is only redirected through focus search. Up and down are also handled in
                // the key handler.
                rightFocusRequester?.let { this.right = it }
            }
            .onPreviewKeyEvent { event ->
                // Vertical D-pad moves to the neighbouring targets, hiding the controls first
                if (!canFocus || event.type != KeyEventType.KeyDown) {
                    // Only KeyDown is consumed, so KeyUp events continue to other handlers.
                    false
                } else when (event.key) {
                    Key.DirectionDown -> if (downFocusRequester != null) {
                        onHideControls?.invoke()
                        // Returning true afterwards stops the default focus search from also
                        // moving focus.
                        downFocusRequester.requestFocus()
                        true
                    } else {
                        false
                    }
                    Key.DirectionUp -> if (upFocusRequester != null) {
                        onHideControls?.invoke()
                        upFocusRequester.requestFocus()
                        true
                    } else {
                        false
                    }
                    else -> false
                }
            }
            .onFocusChanged { focusState ->
                isFocusedState.value = focusState.isFocused
                if (focusState.isFocused) {
                    // This fires on every gain of focus, not only the first.
                    onFocused?.invoke()
                }
            }

        // OK or Enter on the focused card triggers onSkip.
        Card(
            onClick = onSkip,
            modifier = focusModifier,
            shape = CardDefaults.shape(
                shape = RoundedCornerShape(SysalinTheme.radii.md)
            ),
            colors = CardDefaults.colors(
                containerColor = SysalinPrimitives.neutral875.copy(alpha = 0.85f),
                focusedContainerColor = SysalinTheme.colors.secondary
            )
        ) {
            // Intrinsic max width makes the bar's fillMaxWidth match the label row instead of
            // stretching to the parent.
            Column(
                modifier = Modifier.width(IntrinsicSize.Max)
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = 18.dp,
                        vertical = SysalinTheme.spacing.md
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.SkipNext,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (isFocusedState.value) SysalinTheme.colors.onSecondary else Color.White
                    )
                    Text(
                        text = getSkipLabel(stableInterval.value, targetsPostCredits),
                        modifier = Modifier.padding(start = SysalinTheme.spacing.sm),
                        color = if (isFocusedState.value) SysalinTheme.colors.onSecondary else Color.White,
                        fontSize = 14.sp,
                    )
                }
                // This is the countdown track. It and its fill become fully transparent whenever
                // dismissed, autoHidden or controlsVisible is true, so the bar shows only while
                // the countdown can be running.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SysalinTheme.spacing.xs)
                        .clip(
                            shape = RoundedCornerShape(
                                bottomStart = SysalinTheme.spacing.md,
                                bottomEnd = SysalinTheme.spacing.md,
                                topStart = 0.dp,
                                topEnd = 0.dp
                            )
                        )
                        .background(
                            Color.White.copy(
                                alpha = if (dismissed || autoHidden || controlsVisible) 0f else 0.15f
                            )
                        )
                ) {
                    // The fill covers the track from the start edge in proportion to progress,
                    // reaching the full width at 1f just as autoHidden flips.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress.value)
                            .height(SysalinTheme.spacing.xs)
                            .background(
                                SysalinPrimitives.neutral875.copy(
                                    alpha = if (dismissed || autoHidden || controlsVisible) 0f else 0.85f
                                )
                            )
                    )
                }
            }
        }
    }
}

@Composable
private fun getSkipLabel(type: String?, targetsPostCredits: Boolean): String {
    // The type is trimmed and lowercased first, so " OP " matches "op" and gives skip_intro. A
    // null or unknown type gives skip_generic.
    return when (type?.trim()?.lowercase()) {
        "op", "opening", "intro", "mixed-op" -> stringResource(R.string.skip_intro)
        "ed", "ending", "outro", "credits", "mixed-ed" -> {
            // When the skip lands after the credits, the label names that target instead of the
            // ending.
            if (targetsPostCredits) {
                stringResource(R.string.skip_to_post_credits)
            } else {
                stringResource(R.string.skip_ending)
            }
        }
        "recap" -> stringResource(R.string.skip_recap)
        "movie-credits" -> if (targetsPostCredits) {
            stringResource(R.string.skip_to_post_credits)
        } else {
            stringResource(R.string.skip_movie_credits)
        }
        else -> stringResource(R.string.skip_generic)
    }
}
