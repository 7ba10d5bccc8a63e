/*
 * Builds the dialog for editing a custom theme's colors, in either a two-color gradient mode or a
 * single solid color mode. CustomThemeDialog owns the mode flag and passes it down to
 * CustomThemeEditor. The editor keeps the working colors in one state value and edits them through
 * a color picker or a hex-entry dialog, showing the result in a live preview. Focus is managed by
 * hand for D-pad use: the starting target depends on the mode, focus returns to the hex card after
 * its dialog closes, and the action buttons send up-navigation to that card.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.CustomThemeColors
import com.sysalin.tv.domain.model.formatHexColor
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.LocalSysalinFocusRingStyle
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.theme.ThemeColors
import com.sysalin.tv.ui.theme.createFocusRingStyle
import com.sysalin.tv.ui.theme.accentBrush
import com.sysalin.tv.ui.theme.toColorPalette

@Composable
fun CustomThemeDialog(
    initialColors: CustomThemeColors,
    allowGradient: Boolean,
    onSave: (CustomThemeColors) -> Unit,
    onDismiss: () -> Unit
) {
    // The dialog opens in gradient mode only when gradients are allowed and the incoming colors
    // are not already solid. Keying on allowGradient resets the mode whenever that permission
    // changes.
    val showEditor = remember(allowGradient) { mutableStateOf(allowGradient && !initialColors.isSolid) }
    // Remembered once, so every focusable in the dialog shares the same white focus ring, whatever
    // the surrounding theme's ring is.
    val dialogFocusStyle = remember { createFocusRingStyle(ThemeColors.White) }

    CompositionLocalProvider(LocalSysalinFocusRingStyle provides dialogFocusStyle) {
        // The title and subtitle follow the current mode, so toggling the mode chips relabels the
        // dialog live.
        SysalinDialog(
            onDismiss = onDismiss,
            title = stringResource(if (showEditor.value) R.string.custom_theme_title else R.string.custom_theme_solid_title),
            subtitle = stringResource(if (showEditor.value) R.string.custom_theme_subtitle else R.string.custom_theme_solid_subtitle),
            width = 840.dp,
            suppressFirstKeyUp = false,
            contentPadding = 20.dp,
            contentSpacing = 12.dp
        ) {
            CustomThemeEditor(
                initialColors = initialColors,
                gradientEnabled = showEditor.value,
                onSave = onSave,
                onDismiss = onDismiss,
                onGradientChanged = if (allowGradient) {
                    { useGradient -> showEditor.value = useGradient }
                } else {
                    // A null callback tells the editor to hide the mode chips, locking it to solid
                    // mode when gradients are not allowed.
                    null
                }
            )
        }
    }
}

@Composable
fun CustomThemeEditor(
    initialColors: CustomThemeColors,
    gradientEnabled: Boolean,
    onSave: (CustomThemeColors) -> Unit,
    onDismiss: () -> Unit,
    onGradientChanged: ((Boolean) -> Unit)? = null
) {
    // Holds both color slots even in solid mode, so switching back to gradient restores the first
    // color. It is remembered without a key, so a later change to initialColors is ignored once
    // composed.
    val colorsState = remember { mutableStateOf(initialColors) }
    // In solid mode the displayed and saved value is rebuilt from slot 1 only, and slot 0 is kept
    // aside untouched.
    val colors = if (gradientEnabled) colorsState.value else CustomThemeColors.solid(colorsState.value.second)
    // These three states are keyed on the mode, so switching mode resets the selected slot to 0,
    // closes any open hex dialog and clears the pending focus restore.
    val selectedIndex = remember(gradientEnabled) { mutableStateOf(0) }
    val showHexEditor = remember(gradientEnabled) { mutableStateOf(false) }
    val restoreHexFocusAfterDialog = remember(gradientEnabled) { mutableStateOf(false) }
    // The slot shown in the picker, hex card and hex dialog. It is read from the derived colors,
    // so in solid mode it comes from the solid value.
    val selectedColor = colors.colors[selectedIndex.value]
    val firstColorFocusRequester = remember { FocusRequester() }
    val firstSwatchFocusRequester = remember { FocusRequester() }
    val modeFocusRequester = remember { FocusRequester() }
    val hexCardFocusRequester = remember { FocusRequester() }
    val actionRowFocusRequester = remember { FocusRequester() }

    // In solid mode only the second color slot is edited.
    fun updateColor(color: Int) {
        colorsState.value = colorsState.value.withColor(
            if (gradientEnabled) selectedIndex.value else 1,
            color
        )
    }

    // Runs once per composition entry and sets the starting focus. It goes to the mode chips when
    // they exist, otherwise to the first color slot in gradient mode, otherwise to the picker's
    // first swatch.
    LaunchedEffect(Unit) {
        when {
            onGradientChanged != null -> modeFocusRequester
            gradientEnabled -> firstColorFocusRequester
            else -> firstSwatchFocusRequester
        }.requestFocusAfterFrames()
    }

    // Reruns each time the hex dialog opens or closes. On close, whether confirmed or dismissed,
    // focus goes back to the hex card, but only if the card opened the dialog. The flag is cleared
    // first so this fires once per opening.
    LaunchedEffect(showHexEditor.value) {
        if (!showHexEditor.value && restoreHexFocusAfterDialog.value) {
            restoreHexFocusAfterDialog.value = false
            hexCardFocusRequester.requestFocusAfterFrames()
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        if (onGradientChanged != null) {
            Row(
                modifier = Modifier
                    .selectableGroup()
                    .settingsOptionRow(modeFocusRequester),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Gradient is listed first, so the chips read Gradient, then Solid.
                listOf(true, false).forEach { useGradient ->
                    val selected = gradientEnabled == useGradient
                    // Only the currently selected chip carries modeFocusRequester, so the initial
                    // focus request lands on the active mode and not on the other one.
                    SettingsChoiceChip(
                        label = stringResource(
                            if (useGradient) R.string.custom_theme_mode_gradient
                            else R.string.custom_theme_mode_solid
                        ),
                        selected = selected,
                        onClick = { onGradientChanged(useGradient) },
                        modifier = Modifier
                            .then(if (selected) Modifier.focusRequester(modeFocusRequester) else Modifier)
                            .semantics {
                                role = Role.RadioButton
                                this.selected = selected
                            }
                    )
                }
            }
        }

        // Intrinsic minimum height gives this row the height of its taller child. The preview's
        // fillMaxHeight can then match the editor column instead of growing without bound.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top
        ) {
        Column(
            modifier = Modifier.weight(1.25f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Slot cards appear only in gradient mode. In solid mode there is nothing to choose
            // between, and the picker edits slot 1 directly.
            if (gradientEnabled) {
                Row(
                    modifier = Modifier.settingsOptionRow(firstColorFocusRequester),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Clicking a slot only changes which color is being edited. The colors
                    // themselves change through the picker or the hex dialog.
                    colors.colors.forEachIndexed { index, color ->
                        ThemeColorSlot(
                            index = index,
                            color = color,
                            selected = index == selectedIndex.value,
                            onClick = { selectedIndex.value = index },
                            modifier = Modifier
                                .weight(1f)
                                .then(if (index == 0) Modifier.focusRequester(firstColorFocusRequester) else Modifier)
                        )
                    }
                }
            }

            // Picker changes go through updateColor, so they land in the same slot the hex dialog
            // would write to.
            ThemeColorPicker(
                color = selectedColor,
                colorIndex = selectedIndex.value,
                onColorChanged = ::updateColor,
                firstSwatchFocusRequester = firstSwatchFocusRequester
            )

            Card(
                onClick = {
                    restoreHexFocusAfterDialog.value = true
                    showHexEditor.value = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(hexCardFocusRequester),
                shape = CardDefaults.shape(shape = RoundedCornerShape(10.dp)),
                colors = CardDefaults.colors(
                    containerColor = SysalinTheme.colors.background,
                    focusedContainerColor = SysalinTheme.colors.background
                ),
                scale = CardDefaults.scale(focusedScale = 1f, pressedScale = 1f),
                border = CardDefaults.border(
                    focusedBorder = Border(
                        border = BorderStroke(2.dp, Color.White),
                        shape = RoundedCornerShape(10.dp)
                    )
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(
                        stringResource(R.string.custom_theme_enter_hex),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Shows the color currently being edited, for a quick check before opening the
                    // hex dialog.
                    Text(
                        formatHexColor(selectedColor),
                        style = MaterialTheme.typography.labelMedium.copy(fontFamily = FontFamily.Monospace)
                    )
                }
            }
        }

        // Gets the derived colors, so the preview matches exactly what Save would store in either
        // mode.
        CustomThemeSample(
            colors = colors,
            modifier = Modifier.weight(1f).fillMaxHeight()
        )
        }

        // The row's requester sits on the Cancel button, so the row's focus entry point is Cancel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .settingsOptionRow(actionRowFocusRequester),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.custom_theme_remote_hint),
                modifier = Modifier.weight(1f),
                color = SysalinTheme.colors.textSecondary,
                style = MaterialTheme.typography.labelSmall
            )
            // Up from either button is sent to the hex card, so D-pad up does not jump to whatever
            // lies geometrically above, such as the preview pane.
            Button(
                onClick = onDismiss,
                modifier = Modifier
                    .height(36.dp)
                    .focusRequester(actionRowFocusRequester)
                    .focusProperties { up = hexCardFocusRequester }
            ) {
                Text(
                    stringResource(R.string.detail_cancel),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // Saves the derived value. In solid mode that is the solid value built from slot 1,
            // not the two stored slots.
            Button(
                onClick = { onSave(colors) },
                modifier = Modifier
                    .height(36.dp)
                    .focusProperties { up = hexCardFocusRequester },
                colors = ButtonDefaults.colors(
                    containerColor = Color.White,
                    contentColor = Color.Black,
                    focusedContainerColor = Color.White,
                    focusedContentColor = Color.Black
                )
            ) {
                Text(
                    stringResource(R.string.action_save),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }

    // Drawn outside the Column so it is not laid out as part of the editor's own content.
    if (showHexEditor.value) {
        // Starts from the selected color. Confirming writes through updateColor, following the
        // same slot rule as the picker; dismissing only closes, leaving colors unchanged.
        HexColorDialog(
            initialColor = selectedColor,
            onConfirm = {
                updateColor(it)
                showHexEditor.value = false
            },
            onDismiss = { showHexEditor.value = false }
        )
    }
}

/**
 * Shows one selectable gradient slot as a card with a color dot and a numbered label. It is
 * exposed to accessibility as a radio button whose description includes the hex value.
 */
@Composable
private fun ThemeColorSlot(
    index: Int,
    color: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(12.dp)
    // The label uses a 1-based number, so index 0 reads as color 1.
    val slotLabel = stringResource(R.string.custom_theme_color_number, index + 1)
    // Zero scale change on focus or press keeps the two side-by-side slots from overlapping.
    // Selection and focus are told apart by border weight only.
    Card(
        onClick = onClick,
        modifier = modifier.semantics {
            role = Role.RadioButton
            this.selected = selected
            contentDescription = "$slotLabel, ${formatHexColor(color)}"
        },
        shape = CardDefaults.shape(shape = shape),
        colors = CardDefaults.colors(
            containerColor = SysalinTheme.colors.background,
            focusedContainerColor = SysalinTheme.colors.background
        ),
        scale = CardDefaults.scale(focusedScale = 1f, pressedScale = 1f),
        border = CardDefaults.border(
            border = if (selected) {
                // A selected but unfocused slot gets a thin half-transparent outline. Focus
                // replaces it with the 2dp solid white border.
                Border(
                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.5f)),
                    shape = shape
                )
            } else {
                Border.None
            },
            focusedBorder = Border(
                border = BorderStroke(2.dp, Color.White),
                shape = shape
            )
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // OR-ing in 0xFF000000 forces full alpha, so the dot is always opaque. For example,
            // 0x00FF8800 is drawn as 0xFFFF8800.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(Color(color or 0xFF000000.toInt()), CircleShape)
            )
            Text(
                slotLabel,
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Previews a theme by turning the colors into a palette, filling the pane with its background, and
 * drawing a sample card with the accent brush as its border.
 */
@Composable
private fun CustomThemeSample(
    colors: CustomThemeColors,
    modifier: Modifier = Modifier
) {
    // Rebuilt only when the colors change, not on every recomposition.
    val palette = remember(colors) { colors.toColorPalette() }
    val brush = accentBrush(palette)
    val sampleShape: Shape = RoundedCornerShape(12.dp)

    // The caller's modifier comes first, so the weight and fillMaxHeight from the editor size this
    // pane before the palette background and padding are applied.
    Column(
        modifier = modifier
            .background(palette.background, RoundedCornerShape(16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // This label uses the app's current theme color, not the previewed palette, so it stays
        // readable whatever colors are being tried.
        Text(
            stringResource(R.string.custom_theme_preview),
            color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        // Weight makes the sample card take all height left under the label, so it grows with the
        // editor column beside it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .border(2.dp, brush, sampleShape)
                .background(palette.backgroundElevated, sampleShape)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.custom_theme_preview_ring),
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
