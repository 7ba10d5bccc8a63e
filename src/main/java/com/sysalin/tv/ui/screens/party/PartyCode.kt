/*
 * Draws a six-character party code entry screen for TV: a row of slots that show the typed
 * characters, and an on-screen keypad that also takes hardware key presses. Neither composable
 * stores the code. CodeKeypad only reports characters, deletes and submit through callbacks, so
 * the caller owns the string and must pass the updated code and active index back into CodeSlots.
 * The caller also gets focus requesters for the first key and the join button, so it can steer
 * D-pad focus. The keypad alphabet leaves out I, O, 0 and 1.
 */
package com.sysalin.tv.ui.screens.party

import android.view.KeyEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.settings.settingsOptionRow
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The 32-character keypad alphabet is split by chunked into four rows of eight keys.
 */
private const val KEYPAD_COLUMNS = 8

/**
 * Always draws exactly six slots, whatever the length of code. Missing positions get a null
 * character and show empty, and characters past index 5 are not shown. A null or out-of-range
 * activeIndex highlights no slot. Example: code "AB3" with activeIndex 3 shows A, B and 3, a caret
 * in the fourth slot, and two empty slots.
 */
@Composable
fun CodeSlots(
    code: String,
    modifier: Modifier = Modifier,
    activeIndex: Int? = null,
    textStyle: TextStyle = MaterialTheme.typography.headlineSmall,
    slotHeight: Dp = 48.dp
) {
    // The code is a sequence of characters entered left to right — keep that
    // visual order even under RTL locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            verticalAlignment = Alignment.Top
        ) {
            // The weight of 1f on each slot splits the row width equally among the six slots after
            // the md spacing.
            repeat(6) { index ->
                CodeSlot(
                    character = code.getOrNull(index),
                    active = activeIndex == index,
                    textStyle = textStyle,
                    modifier = Modifier
                        .weight(1f)
                        .height(slotHeight)
                )
            }
        }
    }
}

/**
 * Draws one slot: a character area above an underline whose colour and thickness animate over 180
 * ms as the slot's state changes.
 */
@Composable
private fun CodeSlot(
    character: Char?,
    active: Boolean,
    textStyle: TextStyle,
    modifier: Modifier = Modifier
) {
    val lineColor by animateColorAsState(
        targetValue = when {
            // Active is checked first, so a filled slot that is also active still uses the
            // secondary colour rather than the filled colour.
            active -> SysalinTheme.colors.secondary
            character != null -> SysalinTheme.colors.textSecondary
            else -> SysalinTheme.colors.border
        },
        animationSpec = tween(durationMillis = 180),
        label = "codeSlotLine"
    )
    // The active slot gets the heavy stroke and every other slot the medium one, which makes the
    // current position stand out.
    val lineHeight by animateDpAsState(
        targetValue = if (active) SysalinTheme.strokes.heavy else SysalinTheme.strokes.medium,
        animationSpec = tween(durationMillis = 180),
        label = "codeSlotLineHeight"
    )

    // The character area takes the remaining height, so the line always sits
    // at the bottom of the slot.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // Keyed on the character, so typing animates a scale-in from half size on a bouncy
            // spring while the old content fades out in 90 ms. A delete (character to null) is
            // animated the same way.
            AnimatedContent(
                targetState = character,
                transitionSpec = {
                    (fadeIn(animationSpec = tween(120), initialAlpha = 0f) +
                        scaleIn(
                            animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
                            initialScale = 0.5f
                        ))
                        .togetherWith(fadeOut(animationSpec = tween(90), targetAlpha = 0f))
                },
                label = "codeSlotChar"
            ) { current ->
                if (current != null) {
                    Text(
                        text = current.toString(),
                        style = textStyle,
                        color = SysalinTheme.colors.textPrimary,
                        fontWeight = FontWeight.SemiBold
                    )
                } else if (active) {
                    // The caret appears only in an empty active slot. A filled active slot shows
                    // its character with no caret.
                    Caret()
                }
            }
        }
        // The clip to CircleShape rounds the ends of the underline bar. Its animated height is the
        // lineHeight above.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(lineHeight)
                .clip(CircleShape)
                .background(lineColor)
        )
    }
}

/**
 * The caret alpha runs from 1 to 0 and back, 520 ms each way, so one full blink takes 1040 ms.
 */
@Composable
private fun Caret() {
    val transition = rememberInfiniteTransition(label = "codeCaret")
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(tween(520), RepeatMode.Reverse),
        label = "codeCaretAlpha"
    )
    Box(
        modifier = Modifier
            .width(SysalinTheme.strokes.medium)
            .height(26.dp)
            .alpha(alpha)
            .background(SysalinTheme.colors.secondary)
    )
}

/**
 * enabled gates both the buttons and hardware typing, while canSubmit and busy only affect the
 * join button.
 */
@Composable
fun CodeKeypad(
    enabled: Boolean,
    canSubmit: Boolean,
    busy: Boolean,
    onKey: (Char) -> Unit,
    onDelete: () -> Unit,
    onSubmit: () -> Unit,
    firstKeyFocusRequester: FocusRequester,
    submitFocusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // A preview handler on the outer column sees key events before the focused button does, so
    // physical typing works whichever key has focus.
    Column(
        modifier = modifier.onPreviewKeyEvent { keyEvent ->
            val nativeEvent = keyEvent.nativeKeyEvent
            // Returning false lets the event pass on untouched, so presses with Ctrl, Alt or Meta,
            // and every key while disabled, are left to other handlers.
            if (!enabled || nativeEvent.isCtrlPressed || nativeEvent.isAltPressed || nativeEvent.isMetaPressed) {
                return@onPreviewKeyEvent false
            }

            // Uppercasing lets lowercase typing match the alphabet. Keys with no character give a
            // zero char, which is not in the set and falls through.
            val typedChar = nativeEvent.unicodeChar.toChar().uppercaseChar()
            when {
                // Both down and up events are consumed, but onKey fires only on ACTION_DOWN, so
                // one press adds one character. Held keys repeat through further ACTION_DOWN
                // events.
                typedChar in "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" -> {
                    if (nativeEvent.action == KeyEvent.ACTION_DOWN) {
                        onKey(typedChar)
                    }
                    true
                }
                // Backspace is handled the same way, firing onDelete on key down only. D-pad and
                // other keys reach the else branch and return false, so focus navigation still
                // works.
                nativeEvent.keyCode == KeyEvent.KEYCODE_DEL -> {
                    if (nativeEvent.action == KeyEvent.ACTION_DOWN) {
                        onDelete()
                    }
                    true
                }
                else -> false
            }
        },
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.settingsOptionRow(firstKeyFocusRequester),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            horizontalAlignment = Alignment.Start
        ) {
            "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".chunked(KEYPAD_COLUMNS).forEachIndexed { rowIndex, row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first key of the first row gets firstKeyFocusRequester, so the
                    // caller can move focus to the top-left of the grid.
                    row.forEachIndexed { columnIndex, character ->
                        KeypadButton(
                            onClick = { onKey(character) },
                            enabled = enabled,
                            modifier = Modifier.weight(1f)
                                .then(
                                    if (rowIndex == 0 && columnIndex == 0) {
                                        Modifier.focusRequester(firstKeyFocusRequester)
                                    } else {
                                        Modifier
                                    }
                                )
                        ) {
                            Text(
                                text = character.toString(),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.Top
        ) {
            // The delete button has weight 1 against the join button's 3, so it takes a quarter of
            // the bottom row.
            KeypadButton(
                onClick = onDelete,
                enabled = enabled,
                modifier = Modifier.weight(1f)
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.Backspace,
                    contentDescription = null
                )
            }
            // Join needs enabled and canSubmit and not busy. submitFocusRequester lets the caller
            // move focus straight to this button.
            KeypadButton(
                onClick = onSubmit,
                enabled = enabled && canSubmit && !busy,
                modifier = Modifier
                    .weight(3f)
                    .focusRequester(submitFocusRequester),
                primary = true
            ) {
                Text(
                    text = stringResource(R.string.party_code_join),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Every key shares a fixed 44 dp height and a white focused container with black content. Only the
 * unfocused container colour differs for primary. Setting canFocus from enabled takes disabled
 * keys out of D-pad focus search, so focus skips over them.
 */
@Composable
private fun KeypadButton(
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    content: @Composable () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .height(44.dp)
            .focusProperties { canFocus = enabled },
        enabled = enabled,
        scale = ButtonDefaults.scale(focusedScale = 1.04f),
        colors = ButtonDefaults.colors(
            containerColor = if (primary) SysalinTheme.colors.focusBackground else SysalinTheme.colors.backgroundCard,
            contentColor = SysalinTheme.colors.textPrimary,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Zero content padding plus a full-size centred Box keeps short labels and the icon
        // centred in the narrow key width.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            content()
        }
    }
}
