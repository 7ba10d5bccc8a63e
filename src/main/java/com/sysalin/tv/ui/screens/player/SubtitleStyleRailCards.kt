/*
 * Three Compose cards for editing the subtitle style from a side rail: font; background colour,
 * opacity and roundness; and shadow on/off, opacity and size. Each card reads the current
 * SubtitleStyleSettings and renders steppers, colour chips or a toggle. Every press becomes a
 * PlayerEvent passed to onEvent; the cards never change the settings themselves. Each control
 * looks up its FocusRequester in the shared map under a fixed string key and reports that same key
 * through onFocused. onMoveLeft lets any control send focus back to the rail.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.data.local.SubtitleStyleSettings
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlin.math.roundToInt

/**
 * Single stepper that moves through the available fonts. Its label is drawn in the font that is
 * currently selected.
 */
@Composable
fun SubtitleFontStyleCard(
    subtitleStyle: SubtitleStyleSettings,
    focusRequesters: Map<String, FocusRequester>,
    onMoveLeft: () -> Unit,
    onFocused: (String) -> Unit,
    onEvent: (PlayerEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val subtitleFonts = rememberSubtitleFonts()
    val fontIds = subtitleFontIds(subtitleFonts)
    // If the stored id is not in the list, indexOf gives -1 and it is treated as index 0. With
    // four fonts, decrease then sends fontIds[(0 - 1 + 4) % 4] = fontIds[3], and increase sends
    // fontIds[1].
    val fontIndex = fontIds.indexOf(subtitleStyle.fontId).coerceAtLeast(0)
    OverlaySectionCard(
        title = stringResource(R.string.sub_font),
        modifier = modifier,
    ) {
        // The label and font family come from the stored fontId, not from fontIndex. An id missing
        // from the list is still shown with its own label and family.
        val fontLabel = subtitleFontLabel(subtitleStyle.fontId, subtitleFonts)
        val fontFamily = rememberSubtitleFontFamily(subtitleStyle.fontId)
        // Stepping cycles through the font list in both directions.
        StepperRow(
            label = fontLabel,
            onDecrease = { onEvent(PlayerEvent.OnSetSubtitleFont(fontIds[(fontIndex - 1 + fontIds.size) % fontIds.size])) },
            onIncrease = { onEvent(PlayerEvent.OnSetSubtitleFont(fontIds[(fontIndex + 1) % fontIds.size])) },
            valueWidth = 160.dp,
            labelFontFamily = fontFamily,
            onMoveLeftToRail = onMoveLeft,
            decreaseFocusRequester = focusRequesters["font_decrease"],
            increaseFocusRequester = focusRequesters["font_increase"],
            decreaseKey = "font_decrease",
            increaseKey = "font_increase",
            onFocused = onFocused,
        )
    }
}

/**
 * Background card with colour chips, an opacity stepper and a roundness stepper. Opacity is kept
 * in the alpha channel of the one stored ARGB int.
 */
@Composable
fun SubtitleBackgroundStyleCard(
    subtitleStyle: SubtitleStyleSettings,
    focusRequesters: Map<String, FocusRequester>,
    onMoveLeft: () -> Unit,
    onFocused: (String) -> Unit,
    onEvent: (PlayerEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val bgColor = Color(subtitleStyle.backgroundColor)
    // Converts alpha from 0..1 to a whole percent. A stored alpha byte of 0x80 is 128/255 ≈ 0.502,
    // which shows as 50%.
    val bgOpacity = (bgColor.alpha * 100).roundToInt()
    OverlaySectionCard(
        title = stringResource(R.string.sub_background),
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
            // A picked chip passes its ARGB and the current stored colour to
            // subtitleBackgroundColorFor. That helper produces the value that is sent.
            ColorChipRow(
                options = SubtitleBackgroundColorPresets,
                selectedOption = selectedSubtitleBackgroundPreset(subtitleStyle.backgroundColor),
                onMoveLeftToRail = onMoveLeft,
                focusRequesters = focusRequesters,
                keyPrefix = "background_color",
                onFocused = onFocused,
                onSelectColorArgb = { selectedArgb ->
                    onEvent(
                        PlayerEvent.OnSetSubtitleBackgroundColor(
                            subtitleBackgroundColorFor(Color(selectedArgb), subtitleStyle.backgroundColor),
                        ),
                    )
                },
            )
            RailStepperLabel(stringResource(R.string.sub_opacity))
            // Opacity moves in steps of 10 percentage points and is clamped to 0..100. From 95,
            // increase gives 105, coerced to 100, so alpha 1.0. From 5, decrease gives 0. copy
            // keeps the RGB and replaces only the alpha.
            StepperRow(
                label = "$bgOpacity%",
                onDecrease = {
                    val newOpacity = (bgOpacity - 10).coerceAtLeast(0) / 100f
                    onEvent(PlayerEvent.OnSetSubtitleBackgroundColor(bgColor.copy(alpha = newOpacity).toArgb()))
                },
                onIncrease = {
                    val newOpacity = (bgOpacity + 10).coerceAtMost(100) / 100f
                    onEvent(PlayerEvent.OnSetSubtitleBackgroundColor(bgColor.copy(alpha = newOpacity).toArgb()))
                },
                onMoveLeftToRail = onMoveLeft,
                decreaseFocusRequester = focusRequesters["background_opacity_decrease"],
                increaseFocusRequester = focusRequesters["background_opacity_increase"],
                decreaseKey = "background_opacity_decrease",
                increaseKey = "background_opacity_increase",
                onFocused = onFocused,
            )
            // Roundness is dimmed when the background is fully transparent. The alpha only changes
            // how it looks, so the stepper can still be focused and pressed.
            Column(
                modifier = Modifier.alpha(if (bgOpacity > 0) 1f else 0.35f),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            ) {
                RailStepperLabel(stringResource(R.string.sub_bg_roundness))
                // Radius moves by 2 each press and is sent unclamped. Any limit is left to
                // whatever handles the event.
                StepperRow(
                    label = subtitleStyle.backgroundRadius.toString(),
                    onDecrease = { onEvent(PlayerEvent.OnSetSubtitleBackgroundRadius(subtitleStyle.backgroundRadius - 2)) },
                    onIncrease = { onEvent(PlayerEvent.OnSetSubtitleBackgroundRadius(subtitleStyle.backgroundRadius + 2)) },
                    onMoveLeftToRail = onMoveLeft,
                    decreaseFocusRequester = focusRequesters["roundness_decrease"],
                    increaseFocusRequester = focusRequesters["roundness_increase"],
                    decreaseKey = "roundness_decrease",
                    increaseKey = "roundness_increase",
                    onFocused = onFocused,
                )
            }
        }
    }
}

/**
 * Shadow card with an on/off toggle plus opacity and size steppers. Opacity and size are sent as
 * raw stepped values, with no clamping here.
 */
@Composable
fun SubtitleShadowStyleCard(
    subtitleStyle: SubtitleStyleSettings,
    focusRequesters: Map<String, FocusRequester>,
    onMoveLeft: () -> Unit,
    onFocused: (String) -> Unit,
    onEvent: (PlayerEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Adjusting a shadow value turns the shadow on if it was off.
    fun ensureShadowEnabledForExplicitAdjustment() {
        // Compares against the subtitleStyle snapshot of this composition. The enable event is
        // sent before the value event that follows it.
        if (!subtitleStyle.shadowEnabled) {
            onEvent(PlayerEvent.OnSetSubtitleShadowEnabled(true))
        }
    }
    OverlaySectionCard(
        title = stringResource(R.string.sub_shadow),
        modifier = modifier,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
            // Pressing the toggle sends the opposite of the current shadowEnabled. The label shows
            // the on or off string to match.
            ToggleChip(
                label = stringResource(
                    if (subtitleStyle.shadowEnabled) R.string.subtitle_style_on else R.string.subtitle_style_off,
                ),
                isOn = subtitleStyle.shadowEnabled,
                onMoveLeftToRail = onMoveLeft,
                focusRequester = focusRequesters["shadow_toggle"],
                focusKey = "shadow_toggle",
                onFocused = onFocused,
                onClick = { onEvent(PlayerEvent.OnSetSubtitleShadowEnabled(!subtitleStyle.shadowEnabled)) },
            )
            // While the shadow is off, these steppers are only dimmed. They stay focusable and
            // clickable, so each press first goes through
            // ensureShadowEnabledForExplicitAdjustment.
            Column(
                modifier = Modifier.alpha(if (subtitleStyle.shadowEnabled) 1f else 0.35f),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            ) {
                RailStepperLabel(stringResource(R.string.sub_opacity))
                // Opacity here is stored as a whole percent and changes by 10 per press. From 100,
                // increase sends 110; from 0, decrease sends -10.
                StepperRow(
                    label = "${subtitleStyle.shadowOpacity}%",
                    onDecrease = {
                        ensureShadowEnabledForExplicitAdjustment()
                        onEvent(PlayerEvent.OnSetSubtitleShadowOpacity(subtitleStyle.shadowOpacity - 10))
                    },
                    onIncrease = {
                        ensureShadowEnabledForExplicitAdjustment()
                        onEvent(PlayerEvent.OnSetSubtitleShadowOpacity(subtitleStyle.shadowOpacity + 10))
                    },
                    onMoveLeftToRail = onMoveLeft,
                    decreaseFocusRequester = focusRequesters["shadow_opacity_decrease"],
                    increaseFocusRequester = focusRequesters["shadow_opacity_increase"],
                    decreaseKey = "shadow_opacity_decrease",
                    increaseKey = "shadow_opacity_increase",
                    onFocused = onFocused,
                )
                RailStepperLabel(stringResource(R.string.sub_size))
                // Shadow size changes by 1 per press. Like opacity, it turns the shadow on first
                // if it was off.
                StepperRow(
                    label = subtitleStyle.shadowSize.toString(),
                    onDecrease = {
                        ensureShadowEnabledForExplicitAdjustment()
                        onEvent(PlayerEvent.OnSetSubtitleShadowSize(subtitleStyle.shadowSize - 1))
                    },
                    onIncrease = {
                        ensureShadowEnabledForExplicitAdjustment()
                        onEvent(PlayerEvent.OnSetSubtitleShadowSize(subtitleStyle.shadowSize + 1))
                    },
                    onMoveLeftToRail = onMoveLeft,
                    decreaseFocusRequester = focusRequesters["shadow_size_decrease"],
                    increaseFocusRequester = focusRequesters["shadow_size_increase"],
                    decreaseKey = "shadow_size_decrease",
                    increaseKey = "shadow_size_increase",
                    onFocused = onFocused,
                )
            }
        }
    }
}

/**
 * Small caption above a stepper, in 70% white with the labelMedium style. It is shared by the
 * opacity, roundness and size rows.
 */
@Composable
private fun RailStepperLabel(text: String) {
    Text(
        text = text,
        color = Color.White.copy(alpha = 0.7f),
        style = MaterialTheme.typography.labelMedium,
    )
}
