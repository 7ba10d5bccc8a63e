/*
 * Builds the TV dialog for editing subtitle appearance, with a scrolling list of controls on the
 * left and a live preview on the right. Both sides read the same SubtitleStyleSettings. Each
 * control wraps its change as a suspend block on PlaybackSettingsViewModel and hands it to
 * onUpdate. The dialog keeps no copy of the style, so a change shows only when the caller passes
 * in new settings and the dialog recomposes. A separate font picker dialog opens on demand, and
 * focus starts on the font row.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.data.local.SubtitleStyleSettings
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.screens.player.StyledSubtitleText
import com.sysalin.tv.ui.screens.player.rememberSubtitleFontFamily
import com.sysalin.tv.ui.screens.player.rememberSubtitleFonts
import com.sysalin.tv.ui.screens.player.selectedSubtitleBackgroundPreset
import com.sysalin.tv.ui.screens.player.SubtitleBackgroundColorPresets
import com.sysalin.tv.ui.screens.player.subtitleFontIds
import com.sysalin.tv.ui.screens.player.subtitleFontLabel
import com.sysalin.tv.ui.theme.SysalinTheme

import kotlin.math.roundToInt

/**
 * A fixed dark-to-grey gradient behind the preview, so translucent backgrounds, outlines and
 * shadows have varied tones to show against rather than a flat color.
 */
private val PreviewBackdrop = Brush.linearGradient(
    colors = listOf(
        Color(0xFF182A35),
        Color(0xFF53646B),
        Color(0xFF1C2934),
    ),
)

/**
 * Shows the dialog and the optional font picker. onUpdate receives blocks to run with
 * PlaybackSettingsViewModel as receiver and is never invoked directly here, only forwarded or
 * wrapped, so how and where those suspend blocks execute is up to the caller.
 */
@Composable
fun SubtitleAppearanceDialog(
    style: SubtitleStyleSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    // Local UI state only. It is set by the font row's click and cleared by the picker's
    // onDismiss, and it resets to false whenever the dialog leaves composition.
    var showFontPicker by remember { mutableStateOf(false) }
    val firstFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the dialog enters composition. It moves focus to the
    // font row, which carries firstFocusRequester, after requestFocusAfterFrames lets the dialog
    // lay out.
    LaunchedEffect(Unit) {
        firstFocusRequester.requestFocusAfterFrames()
    }

    SysalinDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.sub_appearance),
        subtitle = stringResource(R.string.sub_appearance_hint),
        width = 900.dp,
    ) {
        // weight(1f, fill = false) lets the row take the dialog's remaining height without being
        // forced to fill it, so a short row stays at its content height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xl),
            verticalAlignment = Alignment.Top,
        ) {
            // Width is split by weight 1 to 0.85. After spacing, the controls get about 54% of the
            // row and the preview about 46%.
            SubtitleAppearanceControls(
                settings = style,
                onUpdate = onUpdate,
                onOpenFontPicker = { showFontPicker = true },
                firstFocusRequester = firstFocusRequester,
                modifier = Modifier.weight(1f),
            )
            // The preview is given the same settings object as the controls, so every update that
            // comes back through style redraws both at once.
            SubtitleAppearancePreview(
                settings = style,
                modifier = Modifier
                    .weight(0.85f)
                    .fillMaxHeight(),
            )
        }
    }

    // The picker is composed after SysalinDialog, so it appears as a second dialog over the first.
    // A chosen font goes through onUpdate as selectSubtitleFont. Only onDismiss is wired to close
    // it here.
    if (showFontPicker) {
        SubtitleFontPickerDialog(
            selectedFontId = style.fontId,
            onFontSelected = { onUpdate { selectSubtitleFont(it) } },
            onDismiss = { showFontPicker = false },
        )
    }
}

/**
 * Renders one keyed row per setting in a LazyColumn. Opacities are derived from the alpha of the
 * stored ARGB colors rather than stored separately.
 */
@Composable
private fun SubtitleAppearanceControls(
    settings: SubtitleStyleSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
    onOpenFontPicker: () -> Unit,
    firstFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val fonts = rememberSubtitleFonts()
    val listState = rememberLazyListState()
    // settings colors are packed ARGB Ints. Wrapping them in Color exposes alpha as a float from 0
    // to 1.
    val textColor = Color(settings.textColor)
    val backgroundColor = Color(settings.backgroundColor)
    // Alpha becomes a whole percent for the sliders. For example, alpha byte 0x80 is 128/255 ≈
    // 0.502, which gives 50.
    val textOpacity = (textColor.alpha * 100f).roundToInt()
    val backgroundOpacity = (backgroundColor.alpha * 100f).roundToInt()
    // The saved font may no longer be among the available fonts.
    val fontMissing = settings.fontId !in subtitleFontIds(fonts)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
            contentPadding = PaddingValues(vertical = SysalinTheme.spacing.xs),
        ) {
            // Fixed string keys keep each row's identity and focus stable when the outline and
            // shadow rows below appear or disappear.
            item(key = "font") {
                SettingsActionRow(
                    title = stringResource(R.string.sub_font),
                    subtitle = if (fontMissing) {
                        stringResource(R.string.sub_font_missing)
                    } else {
                        null
                    },
                    value = subtitleFontLabel(settings.fontId, fonts),
                    onClick = onOpenFontPicker,
                    modifier = Modifier.focusRequester(firstFocusRequester),
                )
            }

            // Size is a percent from 50 to 200 in steps of 10. The preview scales its 24sp base by
            // the same value.
            item(key = "size") {
                SliderSettingsItem(
                    label = stringResource(R.string.sub_size),
                    value = settings.size,
                    valueText = "${settings.size}%",
                    min = 50,
                    max = 200,
                    step = 10,
                    onValueChange = { onUpdate { applySubtitleSize(it) } },
                )
            }

            // The bold toggle builds ToggleSubtitleBold from the current settings and invokes the
            // result with the view model as its argument.
            item(key = "bold") {
                SettingsToggleRow(
                    title = stringResource(R.string.sub_bold),
                    subtitle = stringResource(R.string.sub_bold_sub),
                    checked = settings.bold,
                    onToggle = { onUpdate { ToggleSubtitleBold(settings)(this) } },
                )
            }

            item(key = "text_color") {
                // OR-ing with 0xFF000000 forces the alpha byte to FF. For example, 0x80FFFFFF
                // compares as 0xFFFFFFFF, so a half-transparent white still marks the white
                // swatch.
                SubtitleColorSwatchRow(
                    title = stringResource(R.string.sub_text_color),
                    colors = SubtitleSettingsTextColors,
                    // Compare against the opaque color, since opacity is edited separately.
                    selectedColor = settings.textColor or 0xFF000000.toInt(),
                    onColorSelected = { color ->
                        SubtitleTextColorHandler(onUpdate, textColor)(color)
                    },
                )
            }

            // This slider shows the rounded alpha percent of the text color. Each change passes
            // the current textColor and the new percent to SubtitleTextOpacity.
            item(key = "text_opacity") {
                SliderSettingsItem(
                    label = stringResource(R.string.subtitle_style_text_opacity),
                    value = textOpacity,
                    valueText = "$textOpacity%",
                    min = 0,
                    max = 100,
                    step = 5,
                    onValueChange = { onUpdate { SubtitleTextOpacity(textColor, it)(this) } },
                )
            }

            item(key = "background_color") {
                SubtitleColorSwatchRow(
                    title = stringResource(R.string.sub_bg_color),
                    colors = SubtitleBackgroundColorPresets,
                    selectedColor = selectedSubtitleBackgroundPreset(settings.backgroundColor),
                    onColorSelected = { color ->
                        SubtitleBackgroundColorHandler(onUpdate, settings)(color)
                    },
                )
            }

            item(key = "background_opacity") {
                SliderSettingsItem(
                    label = stringResource(R.string.sub_bg_opacity),
                    value = backgroundOpacity,
                    valueText = "$backgroundOpacity%",
                    min = 0,
                    max = 100,
                    step = 5,
                    onValueChange = {
                        onUpdate { SubtitleBackgroundColorOpacity(backgroundColor, it)(this) }
                    },
                )
            }

            // Corner radius runs from 0 to 24 in steps of 2. The slider is disabled once
            // background opacity rounds to 0, which happens for any alpha below 0.005, since the
            // corners would not be visible.
            item(key = "background_radius") {
                SliderSettingsItem(
                    label = stringResource(R.string.sub_bg_roundness),
                    value = settings.backgroundRadius,
                    valueText = settings.backgroundRadius.toString(),
                    min = 0,
                    max = 24,
                    step = 2,
                    onValueChange = { onUpdate { SubtitleBackgroundRadius(it)(this) } },
                    enabled = backgroundOpacity > 0,
                )
            }

            // The toggle passes the whole current settings to toggleSubtitleOutline. The outline
            // rows below are emitted only while outlineEnabled is true.
            item(key = "outline") {
                SettingsToggleRow(
                    title = stringResource(R.string.sub_outline),
                    subtitle = stringResource(R.string.sub_outline_sub),
                    checked = settings.outlineEnabled,
                    onToggle = { onUpdate { toggleSubtitleOutline(settings) } },
                )
            }

            if (settings.outlineEnabled) {
                item(key = "outline_color") {
                    SubtitleColorSwatchRow(
                        title = stringResource(R.string.sub_outline_color),
                        colors = SubtitleSettingsOutlineColors,
                        selectedColor = settings.outlineColor,
                        onColorSelected = SubtitleOutlineColorCallback(onUpdate),
                    )
                }

                item(key = "outline_width") {
                    // Outline width runs from 1 to 5 in whole steps, so this slider cannot reach
                    // 0.
                    SliderSettingsItem(
                        label = stringResource(R.string.sub_outline_width),
                        value = settings.outlineWidth,
                        valueText = settings.outlineWidth.toString(),
                        min = 1,
                        max = 5,
                        step = 1,
                        onValueChange = { onUpdate { applySubtitleOutlineWidth(it) } },
                    )
                }
            }

            item(key = "shadow") {
                SettingsToggleRow(
                    title = stringResource(R.string.sub_shadow),
                    subtitle = stringResource(R.string.sub_shadow_desc),
                    checked = settings.shadowEnabled,
                    onToggle = { onUpdate { toggleSubtitleShadow(settings) } },
                )
            }

            // Shadow opacity and size exist only while the shadow is on. Turning it off removes
            // both rows, but their stored values remain in settings.
            if (settings.shadowEnabled) {
                item(key = "shadow_opacity") {
                    SliderSettingsItem(
                        label = stringResource(R.string.sub_shadow_opacity),
                        value = settings.shadowOpacity,
                        valueText = "${settings.shadowOpacity}%",
                        min = 0,
                        max = 100,
                        step = 5,
                        onValueChange = { onUpdate { applySubtitleShadowOpacity(it) } },
                    )
                }

                item(key = "shadow_size") {
                    SliderSettingsItem(
                        label = stringResource(R.string.sub_shadow_size),
                        value = settings.shadowSize,
                        valueText = settings.shadowSize.toString(),
                        min = 1,
                        max = 8,
                        step = 1,
                        onValueChange = { onUpdate { applySubtitleShadowSize(it) } },
                    )
                }
            }

            // The offset is a percent from -20 to 50 in steps of 1, and the only range here that
            // allows negative values.
            item(key = "vertical_offset") {
                SliderSettingsItem(
                    label = stringResource(R.string.sub_vertical_offset),
                    value = settings.verticalOffset,
                    valueText = "${settings.verticalOffset}%",
                    min = -20,
                    max = 50,
                    step = 1,
                    onValueChange = {
                        onUpdate { applySubtitleVerticalOffset(it) }
                    },
                )
            }

            // Reset is the last keyed item, padded away from the sliders. It runs
            // applySubtitleAppearanceReset through the same onUpdate path as every other control.
            item(key = "reset") {
                SettingsResetButton(
                    title = stringResource(R.string.sub_reset_appearance),
                    onClick = { onUpdate { applySubtitleAppearanceReset() } },
                    modifier = Modifier.padding(top = SysalinTheme.spacing.sm),
                )
            }
        }

        // Drawn after the LazyColumn in the same Box, so the indicators sit above the list and
        // follow its scroll position through listState.
        SettingsVerticalScrollIndicators(listState)
    }
}

/**
 * A titled horizontal row of circular color swatches. A swatch click reports its Color, and a thin
 * border marks the swatch whose ARGB equals selectedColor.
 */
@Composable
private fun SubtitleColorSwatchRow(
    title: String,
    colors: List<Color>,
    selectedColor: Int,
    onColorSelected: (Color) -> Unit,
) {
    // One requester per row, used by focusRestorer so that entering the row from above or below
    // lands on the fallback swatch instead of the nearest one.
    val focusRequester = remember { FocusRequester() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = SysalinTheme.spacing.sm),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = settingsRowContentInset),
            color = SysalinTheme.colors.textPrimary,
            style = MaterialTheme.typography.bodyLarge,
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .focusRestorer(focusRequester),
            contentPadding = PaddingValues(
                horizontal = settingsRowContentInset,
                vertical = SysalinTheme.spacing.sm,
            ),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            // When the lookup returns null for an index, the item key falls back to the plain
            // index.
            val swatchKey = SubtitleColorKeyLookup({ index, _ -> index }, colors)
            items(
                count = colors.size,
                key = { index -> swatchKey(index) ?: index },
                contentType = SubtitleColorContentType(colors),
            ) { index ->
                val color = colors[index]
                // isSelected only picks the thin resting border. It is computed with
                // subtitleColorSwatchArgb, while the fallback index below compares toArgb
                // directly.
                val isSelected = subtitleColorSwatchArgb(index, color) == selectedColor
                // Focus falls back to the selected swatch, or the first one when none matches.
                val fallbackIndex = colors.indexOfFirst { it.toArgb() == selectedColor }.coerceAtLeast(0)
                // The container color is the same focused or not, so focus shows only as the 3dp
                // white border. Selection alone shows a 2dp border in textPrimary.
                Surface(
                    onClick = SubtitleColorSelected(onColorSelected, color),
                    modifier = Modifier
                        .size(40.dp)
                        .then(
                            if (index == fallbackIndex) Modifier.focusRequester(focusRequester) else Modifier
                        ),
                    shape = ClickableSurfaceDefaults.shape(shape = CircleShape),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = color,
                        focusedContainerColor = color,
                    ),
                    border = ClickableSurfaceDefaults.border(
                        border = if (isSelected) {
                            Border(BorderStroke(2.dp, SysalinTheme.colors.textPrimary), shape = CircleShape)
                        } else {
                            Border.None
                        },
                        focusedBorder = Border(BorderStroke(3.dp, Color.White), shape = CircleShape),
                    ),
                ) {}
            }
        }
    }
}

/**
 * Draws a sample subtitle with the current settings over the gradient. It is placed at the bottom
 * center, where subtitles sit during playback.
 */
@Composable
private fun SubtitleAppearancePreview(
    settings: SubtitleStyleSettings,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // StyledSubtitleText takes pixels, so the size percent scales the 24sp base and is then
    // converted with the current density. For example, a size of 150 gives 36sp, which is 108px at
    // density 3.
    val baseFontSizePx = with(density) {
        val baseFontSizeSp = 24f
        (settings.size * baseFontSizeSp / 100f).sp.toPx()
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(SysalinTheme.radii.lg))
            .background(PreviewBackdrop),
        contentAlignment = Alignment.TopStart,
    ) {
        // A small "preview" label in the top corner at 70% white, kept apart from the sample text
        // at the bottom.
        Text(
            text = stringResource(R.string.sub_preview),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(SysalinTheme.spacing.lg),
            color = Color.White.copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelMedium,
        )

        // The font family is resolved from the same fontId the controls edit. A font change
        // therefore shows here as soon as new settings arrive.
        StyledSubtitleText(
            text = AnnotatedString(stringResource(R.string.sub_preview_text)),
            style = settings,
            textSizePx = baseFontSizePx,
            fontFamily = rememberSubtitleFontFamily(settings.fontId),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = SysalinTheme.spacing.md, vertical = SysalinTheme.spacing.xl),
        )
    }
}
