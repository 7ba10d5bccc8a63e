/*
 * Builds the language and color pickers for the TV settings screen. LanguageSelectionDialog turns
 * a fixed language list, an optional "none" row and caller-supplied extra entries into
 * SettingsPickerOption rows, then hands them to SettingsSingleChoiceDialog. ColorSelectionDialog
 * keeps a working color and an opacity percentage in local state. It shows a horizontal row of
 * ColorOption swatches and a stepper for opacity, and calls onColorSelected only from its OK
 * button; Cancel calls onDismiss. ColorOption draws one focusable circular swatch with a selection
 * border, a check mark and radio-button semantics.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.data.local.AVAILABLE_SUBTITLE_LANGUAGES
import com.sysalin.tv.data.local.AVAILABLE_TMDB_LANGUAGES
import com.sysalin.tv.data.local.getDisplayName
import com.sysalin.tv.domain.model.formatHexColor
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Shows a single-choice list of languages, optionally headed by a null "none" row and by
 * caller-defined entries, and forwards the picked value to onLanguageSelected.
 */
@Composable
internal fun LanguageSelectionDialog(
    title: String,
    selectedLanguage: String?,
    showNoneOption: Boolean,
    extraOptions: List<Pair<String, String>> = emptyList(),
    onLanguageSelected: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // The language set is chosen by comparing the title with the TMDB dialog title string. A
    // caller must pass exactly that resource text to get the TMDB list; any other title gets the
    // subtitle list.
    val isTmdbDialog = title == stringResource(R.string.tmdb_language_dialog_title)
    // Has no remember keys, so the list is picked and sorted once and then kept for the life of
    // this composable. Sorting uses the lowercased display name, so it is case-insensitive.
    val languages = remember {
        (if (isTmdbDialog) AVAILABLE_TMDB_LANGUAGES else AVAILABLE_SUBTITLE_LANGUAGES)
            .sortedBy { it.getDisplayName().lowercase() }
    }
    val originalHint = stringResource(R.string.audio_lang_original_hint)
    // Sets the row order: the none row first (value null), then extraOptions in the order given,
    // then the sorted languages. The list is rebuilt on every recomposition.
    val options = buildList {
        if (showNoneOption) {
            add(SettingsPickerOption(value = null, label = stringResource(R.string.action_none)))
        }
        // Each extra entry is a value and label pair. The value "original" gets the hint text as
        // its description and no trailing code. Any other value shows itself uppercased, so "en"
        // becomes "EN".
        extraOptions.forEach { (value, label) ->
            add(
                SettingsPickerOption(
                    value = value,
                    label = label,
                    description = if (value == "original") originalHint else null,
                    trailingText = if (value == "original") null else value.uppercase()
                )
            )
        }
        // Each language row uses its code as the value and shows the uppercased code as trailing
        // text.
        languages.forEach { language ->
            add(
                SettingsPickerOption(
                    value = language.code,
                    label = language.getDisplayName(),
                    trailingText = language.code.uppercase()
                )
            )
        }
    }

    // Width and height are capped at 400 dp and 320 dp. Selection and dismissal are passed through
    // unchanged.
    SettingsSingleChoiceDialog(
        title = title,
        options = options,
        selectedValue = selectedLanguage,
        onSelect = onLanguageSelected,
        onDismiss = onDismiss,
        maxWidth = 400.dp,
        maxHeight = 320.dp
    )
}

/**
 * Lets the user pick a palette color and an opacity in steps of 10 percent. Changes stay local
 * until OK is pressed, and then the chosen color is reported with the opacity applied as its
 * alpha.
 */
@Composable
internal fun ColorSelectionDialog(
    title: String,
    colors: List<Color>,
    selectedColor: Color,
    showTransparentOption: Boolean = false,
    onColorSelected: (Color) -> Unit,
    onDismiss: () -> Unit
) {
    val firstFocusRequester = remember { FocusRequester() }
    val decreaseLabel = stringResource(R.string.cd_decrease)
    val increaseLabel = stringResource(R.string.cd_increase)
    // Find matching color by RGB to handle alpha differences from saved color
    val matchedColor = colors.find { c -> c.toArgb() == selectedColor.toArgb() }
        ?: colors.find { c ->
            val colorWithoutAlpha = c.copy(alpha = 1f)
            // The second pass compares the colors as fully opaque. A saved color that differs from
            // a palette entry only in alpha still matches that entry.
            val selectedWithoutAlpha = selectedColor.copy(alpha = 1f)
            colorWithoutAlpha.toArgb() == selectedWithoutAlpha.toArgb()
        }
        ?: colors.firstOrNull()
        ?: selectedColor
    // Example: a saved white at alpha 0.5 fails the exact ARGB pass against an opaque white entry
    // but matches it in the second pass, so initialIndex is white's index. With an empty palette,
    // matchedColor falls back to selectedColor, indexOfFirst returns -1, and the index is coerced
    // to 0.
    val initialIndex = colors.indexOfFirst { it.toArgb() == matchedColor.toArgb() }.coerceAtLeast(0)
    // Starts the row scrolled to the matched swatch so it is on screen when focus is requested.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
    // Holds the palette entry itself, including that entry's own alpha. The saved opacity is kept
    // separately in tempAlpha.
    var tempColor by remember { mutableStateOf(matchedColor) }
    // Converts the saved alpha to a percentage clamped to 0..100. For example, alpha 0.5 gives 50
    // and alpha 0.333 gives 33.
    var tempAlpha by remember {
        mutableIntStateOf(
            (selectedColor.alpha * 100).roundToInt().coerceIn(0, 100)
        )
    }

    // Keyed on initialIndex, so focus is requested again on the matched swatch if that index
    // changes.
    LaunchedEffect(initialIndex) {
        firstFocusRequester.requestFocusAfterFrames()
    }

    SysalinDialog(
        onDismiss = onDismiss,
        title = title,
        suppressFirstKeyUp = false
    ) {
        // Attached to the first swatch and passed to settingsOptionRow for the row as a whole.
        val firstColorFocusRequester = remember { FocusRequester() }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
        ) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .settingsOptionRow(firstColorFocusRequester),
                state = listState,
                contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.sm),
                reverseLayout = false,
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
            ) {
                // Each item's key is its ARGB int, so the palette must not contain two entries
                // with the same ARGB value.
                items(count = colors.size, key = { colors[it].toArgb() }) { index ->
                    val color = colors[index]
                    // Selection compares the full ARGB with tempColor. A swatch is treated as
                    // transparent only when its alpha is exactly 0.
                    ColorOption(
                        color = color,
                        isSelected = color.toArgb() == tempColor.toArgb(),
                        isTransparent = color.alpha == 0f,
                        onClick = {
                            tempColor = color
                            if (color.alpha < 1f) {
                                // Picking a translucent swatch replaces the opacity with the
                                // swatch's own alpha; for example, 0.25 gives 25. Picking an
                                // opaque swatch keeps the current percentage.
                                tempAlpha = (color.alpha * 100).roundToInt().coerceIn(0, 100)
                            }
                        },
                        modifier = Modifier
                            .then(if (index == initialIndex) Modifier.focusRequester(firstFocusRequester) else Modifier)
                            .then(if (index == 0) Modifier.focusRequester(firstColorFocusRequester) else Modifier)
                    )
                }
            }

            // Separates the swatch row from the opacity controls.
            Spacer(modifier = Modifier.height(SysalinTheme.spacing.lg))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A fixed width keeps the label from shifting the stepper and bar.
                Text(
                    text = stringResource(R.string.sub_opacity),
                    modifier = Modifier.width(70.dp),
                    color = SysalinTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )

                // Lowers the opacity by 10, never below 0; for example, 5 becomes 0. The semantics
                // replace the "-" text with the spoken decrease label.
                Card(
                    onClick = {
                        tempAlpha = (tempAlpha - 10).coerceAtLeast(0)
                    },
                    modifier = Modifier.clearAndSetSemantics {
                        contentDescription = decreaseLabel
                        role = Role.Button
                    },
                    shape = CardDefaults.shape(RoundedCornerShape(SysalinTheme.radii.sm)),
                    colors = CardDefaults.colors(
                        containerColor = SysalinTheme.colors.backgroundElevated,
                        focusedContainerColor = SysalinTheme.colors.primary
                    ),
                    border = CardDefaults.border(
                        focusedBorder = Border(
                            border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                            shape = RoundedCornerShape(SysalinTheme.radii.sm)
                        )
                    )
                ) {
                    Text("-", modifier = Modifier.padding(horizontal = SysalinTheme.spacing.sm), color = SysalinTheme.colors.textPrimary)
                }

                // Track for the opacity bar, which takes all the width left in the row.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(SysalinTheme.spacing.sm)
                        .clip(RoundedCornerShape(SysalinTheme.radii.xs))
                        .background(SysalinTheme.colors.backgroundElevated)
                ) {
                    // The filled part uses tempAlpha / 100 as its width fraction, so 40 fills 40
                    // percent of the track.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(tempAlpha / 100f)
                            .height(SysalinTheme.spacing.sm)
                            .clip(RoundedCornerShape(SysalinTheme.radii.xs))
                            .background(SysalinTheme.colors.primary)
                    )
                }

                // Shows the percentage that OK will apply.
                Text(
                    text = "$tempAlpha%",
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium
                )

                // Raises the opacity by 10, never above 100; for example, 95 becomes 100.
                Card(
                    onClick = {
                        tempAlpha = (tempAlpha + 10).coerceAtMost(100)
                    },
                    modifier = Modifier.clearAndSetSemantics {
                        contentDescription = increaseLabel
                        role = Role.Button
                    },
                    shape = CardDefaults.shape(RoundedCornerShape(SysalinTheme.radii.sm)),
                    colors = CardDefaults.colors(
                        containerColor = SysalinTheme.colors.backgroundElevated,
                        focusedContainerColor = SysalinTheme.colors.primary
                    ),
                    border = CardDefaults.border(
                        focusedBorder = Border(
                            border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                            shape = RoundedCornerShape(SysalinTheme.radii.sm)
                        )
                    )
                ) {
                    Text("+", modifier = Modifier.padding(horizontal = SysalinTheme.spacing.sm), color = SysalinTheme.colors.textPrimary)
                }
            }

            Spacer(modifier = Modifier.height(SysalinTheme.spacing.lg))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only calls onDismiss. The working color and opacity are dropped without
                // being reported.
                Card(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    shape = CardDefaults.shape(RoundedCornerShape(SysalinTheme.radii.sm)),
                    colors = CardDefaults.colors(
                        containerColor = SysalinTheme.colors.backgroundElevated,
                        focusedContainerColor = SysalinTheme.colors.primary
                    ),
                    border = CardDefaults.border(
                        focusedBorder = Border(
                            border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                            shape = RoundedCornerShape(SysalinTheme.radii.sm)
                        )
                    )
                ) {
                    Text(stringResource(R.string.dialog_cancel), modifier = Modifier.padding(SysalinTheme.spacing.sm), color = SysalinTheme.colors.textPrimary)
                }

                // Reports tempColor with its alpha replaced by the percentage; opaque red with
                // tempAlpha 40 is reported as red at alpha 0.4. This handler does not call
                // onDismiss itself.
                Card(
                    onClick = {
                        onColorSelected(tempColor.copy(alpha = tempAlpha / 100f))
                    },
                    modifier = Modifier.weight(1f),
                    shape = CardDefaults.shape(RoundedCornerShape(SysalinTheme.radii.sm)),
                    colors = CardDefaults.colors(
                        containerColor = SysalinTheme.colors.backgroundElevated,
                        focusedContainerColor = SysalinTheme.colors.primary
                    ),
                    border = CardDefaults.border(
                        focusedBorder = Border(
                            border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                            shape = RoundedCornerShape(SysalinTheme.radii.sm)
                        )
                    )
                ) {
                    Text(stringResource(R.string.dialog_ok), modifier = Modifier.padding(SysalinTheme.spacing.sm), color = SysalinTheme.colors.textPrimary)
                }
            }
        }
    }
}

/**
 * Draws one focusable circular swatch. It shows a primary-colored border and a check mark when
 * selected and grows to 1.15x when focused.
 */
@Composable
internal fun ColorOption(
    color: Color,
    isSelected: Boolean,
    isTransparent: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val focusedState = remember { mutableStateOf(false) }
    // Translucent colors are described as 8-digit ARGB hex, such as "#80FF0000". Opaque colors
    // pass only the low 24 RGB bits to formatHexColor, so the alpha byte is dropped.
    val hex = if (color.alpha < 1f) {
        String.format(Locale.US, "#%08X", color.toArgb())
    } else {
        formatHexColor(color.toArgb().and(0xFFFFFF))
    }
    // The hex text fills the swatch's spoken description.
    val swatchDescription = stringResource(R.string.cd_color_swatch, hex)

    // The caller's modifier is applied after the fixed size, which is how the dialog attaches its
    // focus requesters.
    Card(
        onClick = onClick,
        modifier = Modifier
            .size(SysalinTheme.spacing.xxxl)
            .then(modifier)
            .onFocusChanged {
                focusedState.value = it.isFocused
            }
            .semantics {
                contentDescription = swatchDescription
                // Exposed as a radio button so that accessibility services announce whether the
                // swatch is selected.
                role = Role.RadioButton
                selected = isSelected
            },
        shape = CardDefaults.shape(CircleShape),
        colors = CardDefaults.colors(
            containerColor = Color.Transparent
        ),
        scale = CardDefaults.scale(focusedScale = 1.15f),
        border = CardDefaults.border(
            border = if (isSelected) {
                Border(
                    border = BorderStroke(3.dp, SysalinTheme.colors.primary),
                    shape = CircleShape
                )
            } else {
                Border.None
            },
            focusedBorder = Border(
                border = SysalinTheme.focusRing.border(3.dp),
                shape = CircleShape
            )
        )
    ) {
        // The inner 40 dp circle sits centered inside the larger card, so borders and focus
        // scaling have room around it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // A color with zero alpha would draw nothing, so a gray fill is drawn instead.
            if (isTransparent) {
                // Plain gray swatch stands in for a transparent color
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Color.Gray)
                        .border(SysalinTheme.spacing.hairline, SysalinTheme.colors.border, CircleShape)
                )
            } else {
                // Opaque and translucent colors are drawn with their own alpha over the
                // transparent card.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(color)
                        .border(SysalinTheme.spacing.hairline, SysalinTheme.colors.border, CircleShape)
                )
            }
            
            // The check mark has no content description, because the selected state is already
            // given by the semantics above.
            if (isSelected) {
                // A black check is used only when the color equals Color.White or Color.Yellow
                // exactly. Every other color, including near-white entries, gets a white check.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (color == Color.White || color == Color.Yellow) Color.Black else Color.White
                )
            }
        }
    }
}
