/*
 * Renders a focusable TV card whose focus border, glow and z-order are driven by one
 * MutableInteractionSource. Focus state comes from focusable; presses come from the select keys,
 * whose key-down emits a press and whose key-up emits the matching release and calls onClick. On
 * each recomposition the focused and pressed flags choose the border, the glow and the animated
 * z-index. A merged semantics node exposes the same click for accessibility, and the glow is only
 * drawn on API 28 and above.
 */
package com.sysalin.tv.ui.components

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.tv.material3.Border
import androidx.tv.material3.Glow
import androidx.tv.material3.LocalContentColor
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.contentColorFor
import androidx.tv.material3.surfaceColorAtElevation
import kotlinx.coroutines.launch

@Composable
fun LightweightCard(
    onClick: () -> Unit,
    shape: Shape,
    containerColor: Color,
    modifier: Modifier = Modifier,
    focusedBorder: Border = Border.None,
    focusedGlow: Glow = Glow.None,
    content: @Composable ColumnScope.() -> Unit
) {
    // Created once per composition and shared by focusable, the key handler and the focus
    // listener, so all three read and write the same focus and press state.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed by interactionSource.collectIsPressedAsState()

    // Animates between 0.5 when focused and 0 otherwise; the value is applied as the placement
    // zIndex in the layout step below, so a focused card is drawn above overlapping siblings.
    val animatedZIndex by animateFloatAsState(
        targetValue = if (isFocused) FOCUSED_Z_INDEX else NON_FOCUSED_Z_INDEX,
        label = "zIndex"
    )
    // The border shows while focused or pressed; for example, a card that is pressed but not
    // focused still gets focusedBorder.
    val border = if (!isFocused && !isPressed) Border.None else focusedBorder
    // The glow shows only while focused and not pressed, so pressing hides the glow while the
    // border stays.
    val glow = if (!isFocused || isPressed) Glow.None else focusedGlow

    // A glow colour equal to the theme surface is swapped for the tonal surface colour at the
    // glow's elevation; any other colour is used unchanged.
    val elevationColor = when (glow.elevationColor) {
        MaterialTheme.colorScheme.surface -> MaterialTheme.colorScheme.surfaceColorAtElevation(glow.elevation)
        else -> glow.elevationColor
    }
    val density = LocalDensity.current
    val elevationPx = with(density) { glow.elevation.toPx() }

    // Select keys emit press/release interactions; release also triggers onClick
    val scope = rememberCoroutineScope()
    // One Press is remembered so every Release refers to the same press. The pressed state only
    // clears when the release matches a press it has seen.
    val press = remember { PressInteraction.Press(Offset.Zero) }
    val interceptKey: (KeyEvent) -> Boolean = { keyEvent ->
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        val action = keyEvent.nativeKeyEvent.action
        when {
            keyCode in SELECT_KEY_CODES -> {
                when (action) {
                    // Only the first key-down emits a press; auto-repeat events from a held key
                    // have a repeatCount above zero and are ignored.
                    android.view.KeyEvent.ACTION_DOWN -> if (keyEvent.nativeKeyEvent.repeatCount == 0) {
                        scope.launch { interactionSource.emit(press) }
                    }
                    android.view.KeyEvent.ACTION_UP -> {
                        scope.launch {
                            interactionSource.emit(PressInteraction.Release(press))
                        }
                        // onClick runs at once on key-up, while the release emission is launched
                        // and may finish later.
                        onClick()
                    }
                }
                // Every event for a select key is consumed, whatever its action, so it never
                // reaches other handlers; all other keys return false and propagate.
                true
            }
            else -> false
        }
    }

    // If focus leaves while a select key is still held, the press is released here so the card
    // does not stay pressed.
    val onFocusChanged = Modifier.onFocusChanged { state ->
        if (!state.isFocused && isPressed) {
            scope.launch { interactionSource.emit(PressInteraction.Release(press)) }
        }
    }

    // The card and its content form one accessibility node; its click action calls onClick and
    // reports it handled, while long click reports unhandled.
    val onClickSemantics = Modifier.semantics(mergeDescendants = true) {
        onClick { onClick(); true }
        onLongClick { false }
    }

    CompositionLocalProvider(LocalContentColor provides contentColorFor(containerColor)) {
        Box(
            modifier = modifier
                .then(onFocusChanged)
                .onKeyEvent(interceptKey)
                .focusable(interactionSource = interactionSource)
                .then(onClickSemantics)
                // Scale stays at 1f
                .graphicsLayer(scaleX = 1f, scaleY = 1f)
                // Glow is only drawn on API 28+
                .then(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        CardGlowElement(shape, elevationPx, elevationColor)
                    } else Modifier
                )
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    layout(placeable.width, placeable.height) {
                        // The child is placed at the origin, unchanged in size; only its z-order
                        // depends on focus.
                        placeable.place(0, 0, zIndex = animatedZIndex)
                    }
                }
                // applyBorder
                .then(
                    if (border != Border.None) CardBorderElement(shape, border)
                    else Modifier
                )
                .background(containerColor, shape)
                .graphicsLayer { this.shape = shape; clip = true },
            propagateMinConstraints = true
        ) {
            // Content alpha stays at 1f
            Box(modifier = Modifier.graphicsLayer { alpha = 1f }) {
                Column { content() }
            }
        }
    }
}

/**
 * Key codes treated as select: D-pad center, Enter and numpad Enter.
 */
internal val SELECT_KEY_CODES = intArrayOf(
    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
    android.view.KeyEvent.KEYCODE_ENTER,
    android.view.KeyEvent.KEYCODE_NUMPAD_ENTER
)

/**
 * Any value above NON_FOCUSED_Z_INDEX lifts the focused card over unfocused ones.
 */
private const val FOCUSED_Z_INDEX = 0.5f
private const val NON_FOCUSED_Z_INDEX = 0.0f

/** Shape of a border built from Border.None's border with default parameters. */
internal val DefaultBorderShape: Shape = Border(Border.None.border).shape
