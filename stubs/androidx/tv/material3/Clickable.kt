// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites: the shared focus/click machinery and the
// per-state styling behind Surface, Card, Button and FilterChip.
package androidx.tv.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The interaction state a component is styled for. */
internal class TvState(val enabled: Boolean, val focused: Boolean, val pressed: Boolean, val selected: Boolean)

/** One style value per interaction state; unset states fall back to the nearest set one. */
internal class Styled<T>(
    val normal: T,
    val focused: T = normal,
    val pressed: T = focused,
    val selected: T = normal,
    val focusedSelected: T = focused,
    val pressedSelected: T = focusedSelected,
    val disabled: T = normal,
    val focusedDisabled: T = disabled,
) {
    fun pick(s: TvState): T = when {
        !s.enabled -> if (s.focused) focusedDisabled else disabled
        s.selected -> when {
            s.pressed -> pressedSelected
            s.focused -> focusedSelected
            else -> selected
        }
        s.pressed -> pressed
        s.focused -> focused
        else -> normal
    }
}

private val SelectKeys = setOf(Key.DirectionCenter, Key.Enter, Key.NumPadEnter)

/** Press in progress from a select key, with its pending long-press timer. */
private class KeyPress {
    var press: PressInteraction.Press? = null
    var longPressJob: Job? = null
    var longPressFired = false

    fun end(scope: CoroutineScope, interactionSource: MutableInteractionSource): Boolean {
        val current = press ?: return false
        press = null
        longPressJob?.cancel()
        longPressJob = null
        scope.launch { interactionSource.emit(PressInteraction.Release(current)) }
        return true
    }
}

/**
 * A focusable, clickable container. It stays focusable while disabled (so the disabled styles
 * can show), clicks on D-pad centre / Enter release or a tap, long-clicks after the long-press
 * timeout, and styles itself from [shape], [containerColor], [contentColor], [scale] and [border]
 * for the current focused / pressed / selected / disabled state. The content colour reaches
 * Text and Icon through LocalContentColor.
 */
@Composable
internal fun TvClickableSurface(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    enabled: Boolean,
    selected: Boolean,
    role: Role?,
    modifier: Modifier,
    shape: Styled<Shape>,
    containerColor: Styled<Color>,
    contentColor: Styled<Color>,
    scale: Styled<Float>,
    border: Styled<Border>,
    textStyle: TextStyle? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // tv-material's Surface accepts an interaction source from the caller, but this one always
    // creates its own, so a caller cannot observe its focus or press state.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val state = TvState(enabled, focused, pressed, selected)
    val currentShape = shape.pick(state)
    val currentScale by animateFloatAsState(scale.pick(state), label = "tvScale")

    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    val hasLongClick = onLongClick != null
    val scope = rememberCoroutineScope()
    val keyPress = remember { KeyPress() }
    val longPressMillis = LocalViewConfiguration.current.longPressTimeoutMillis

    Box(
        modifier = modifier
            .zIndex(if (focused) 0.5f else 0f)
            .graphicsLayer {
                scaleX = currentScale
                scaleY = currentScale
            }
            .semantics(mergeDescendants = true) {
                if (role != null) this.role = role
                if (role == Role.Checkbox) this.selected = selected
                if (enabled) {
                    onClick { click(); true }
                    if (hasLongClick) onLongClick { longClick?.invoke(); true }
                } else {
                    disabled()
                }
            }
            // A press from a key is released when focus leaves before the key comes up.
            .onFocusChanged { if (!it.isFocused) keyPress.end(scope, interactionSource) }
            .onKeyEvent { event ->
                if (!enabled || event.key !in SelectKeys) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        // Only the first key-down starts a press; auto-repeats are swallowed.
                        if (keyPress.press == null) {
                            val press = PressInteraction.Press(Offset.Zero)
                            keyPress.press = press
                            keyPress.longPressFired = false
                            scope.launch { interactionSource.emit(press) }
                            if (hasLongClick) {
                                keyPress.longPressJob = scope.launch {
                                    delay(longPressMillis)
                                    keyPress.longPressFired = true
                                    longClick?.invoke()
                                }
                            }
                        }
                        true
                    }
                    KeyEventType.KeyUp -> {
                        // A key-up whose key-down went to another component is ignored.
                        if (!keyPress.end(scope, interactionSource)) return@onKeyEvent false
                        if (!keyPress.longPressFired) click()
                        true
                    }
                    else -> false
                }
            }
            .focusable(interactionSource = interactionSource)
            .pointerInput(interactionSource, enabled, hasLongClick) {
                if (!enabled) return@pointerInput
                detectTapGestures(
                    onPress = { offset ->
                        val press = PressInteraction.Press(offset)
                        interactionSource.emit(press)
                        val released = tryAwaitRelease()
                        interactionSource.emit(
                            if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press)
                        )
                    },
                    onLongPress = if (hasLongClick) ({ longClick?.invoke() }) else null,
                    onTap = { click() },
                )
            }
            .tvBorder(border.pick(state), currentShape)
            .background(containerColor.pick(state), currentShape)
            .clip(currentShape),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor.pick(state)) {
            if (textStyle != null) {
                ProvideTextStyle(textStyle) { content() }
            } else {
                content()
            }
        }
    }
}
