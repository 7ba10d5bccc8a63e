/*
 * Compose building blocks for the TV settings screens: group cards, labels and notes, clickable
 * rows (action, toggle, colour, slider), chips and dialog buttons, and single- and multi-choice
 * picker dialogs. Every clickable row is a TV Surface that uses rowColors and rowBorder with
 * focusedScale 1f, so focus shows only as a colour change and a ring, never as growth. The picker
 * dialogs create a FocusRequester and request focus once from a LaunchedEffect so the remote lands
 * inside the list when a dialog opens. The single-choice dialog reports each pick at once, while
 * the multi-choice dialog keeps its picks in local state until Save. Two helpers sit beside these:
 * one maps the subtitle dialog's options to stored strings, and one controls where focus enters a
 * row of options.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme
import java.util.Locale

/** One entry of a settings picker; [value] may be null ("none"). */
data class SettingsPickerOption(
    val value: Any?,
    val label: String,
    val description: String? = null,
    val trailingText: String? = null,
    val titleFontFamily: FontFamily? = null,
)

/** The pickers the playback sections open; at most one is shown at a time. */
enum class PlaybackDialog {
    AUDIO_LANGUAGE,
    SECONDARY_AUDIO_LANGUAGE,
    AUDIO_OUTPUT_CHANNELS,
    DOWNMIX_LFE_LEVEL,
    NIGHT_MODE,
    DECODER_PRIORITY,
    SUBTITLE_LANGUAGE,
    SECONDARY_SUBTITLE_LANGUAGE,
    SUBTITLE_APPEARANCE,
    SUBTITLE_HDR_TEXT_COLOR,
    LIBASS_RENDER_SCALE,
    LIBASS_RENDER_MODE,
}

/** Start inset of a row's text, so labels under a row line up with the row's own text. */
internal val settingsRowContentInset: Dp = 16.dp

/**
 * The subtitle language dialog offers null ("none") and "device" besides language codes; the store
 * keeps "none" for no subtitles and the device language code for "device".
 */
internal fun subtitleLanguageOptionToPreference(option: String?): String = when (option) {
    // A null option becomes "none". "device" becomes the current locale's language, for example
    // "en" under en_US, and stays "device" only when that language is blank. Any other code passes
    // through unchanged.
    null -> "none"
    "device" -> Locale.getDefault().language.lowercase(Locale.ROOT).ifBlank { "device" }
    else -> option
}

/**
 * A row of focusable options: focus entering the row from outside lands on [entryFocusRequester]
 * (the selected or first option) instead of the option nearest to where it came from.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.settingsOptionRow(entryFocusRequester: FocusRequester): Modifier =
    this
        .focusProperties { enter = { entryFocusRequester } }
        .focusGroup()

/**
 * Shared by the action, toggle, colour and slider rows so they look alike. Focus swaps only the
 * container colour, and the text colour stays the same.
 */
@Composable
private fun rowColors() = ClickableSurfaceDefaults.colors(
    containerColor = SysalinTheme.colors.backgroundCard,
    contentColor = SysalinTheme.colors.textPrimary,
    focusedContainerColor = SysalinTheme.colors.focusBackground,
    focusedContentColor = SysalinTheme.colors.textPrimary,
)

/**
 * Only the focused state gets a border: a 2dp focus ring in the same rounded shape as the rows.
 */
@Composable
private fun rowBorder() = ClickableSurfaceDefaults.border(
    focusedBorder = Border(border = SysalinTheme.focusRing.border(2.dp), shape = RoundedCornerShape(SysalinTheme.radii.lg)),
)

@Composable
private fun RowText(title: String, subtitle: String?, enabled: Boolean, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        // When disabled, only the title dims to tertiary; the subtitle keeps its secondary colour.
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            color = if (enabled) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textTertiary,
        )
        // Null and blank subtitles are both skipped, so the row never shows an empty second line.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = SysalinTheme.colors.textSecondary,
            )
        }
    }
}

/** A card grouping rows under an optional title. */
@Composable
fun SettingsGroupCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // spacedBy puts the sm gap between the title, the subtitle and each child the caller emits.
    Column(
        modifier = modifier
            .background(SysalinTheme.colors.backgroundElevated, RoundedCornerShape(SysalinTheme.radii.xl))
            .padding(SysalinTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        // Only null skips the title, so an empty string would still take a slot in the spacing.
        if (title != null) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, color = SysalinTheme.colors.textPrimary)
        }
        if (subtitle != null) {
            Text(text = subtitle, style = MaterialTheme.typography.bodySmall, color = SysalinTheme.colors.textSecondary)
        }
        content()
    }
}

@Composable
fun SettingsSectionLabel(text: String, modifier: Modifier = Modifier) {
    // Kotlin's uppercase() ignores the locale. The start padding matches the rows' text inset, so
    // the label sits over the row text and not over the card edge.
    Text(
        text = text.uppercase(),
        style = MaterialTheme.typography.labelMedium,
        color = SysalinTheme.colors.textTertiary,
        modifier = modifier.padding(start = settingsRowContentInset, top = SysalinTheme.spacing.lg, bottom = SysalinTheme.spacing.xs),
    )
}

@Composable
fun SettingsDetailHeader(title: String, subtitle: String?, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(bottom = SysalinTheme.spacing.md)) {
        Text(text = title, style = MaterialTheme.typography.headlineSmall, color = SysalinTheme.colors.textPrimary)
        // As in RowText, a blank subtitle is treated like a missing one.
        if (!subtitle.isNullOrBlank()) {
            Text(text = subtitle, style = MaterialTheme.typography.bodyMedium, color = SysalinTheme.colors.textSecondary)
        }
    }
}

@Composable
fun SettingsNote(text: String, modifier: Modifier = Modifier, tone: SettingsNoteTone = SettingsNoteTone.Info) {
    // Each tone chooses one accent colour that is used both for the text and, at 12% alpha, for
    // the background, so the two always match.
    val accent = when (tone) {
        SettingsNoteTone.Info -> SysalinTheme.colors.textSecondary
        SettingsNoteTone.Warning -> SysalinTheme.colors.warning
        SettingsNoteTone.Danger -> SysalinTheme.colors.error
    }
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = accent,
        modifier = modifier
            .fillMaxWidth()
            .background(accent.copy(alpha = 0.12f), RoundedCornerShape(SysalinTheme.radii.lg))
            .padding(SysalinTheme.spacing.md),
    )
}

/** A row that opens something; [value] is the current choice shown at the end. */
@Composable
fun SettingsActionRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    value: String? = null,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
) {
    // Clicks go straight to the caller. When enabled is false, the TV Surface does not react to
    // clicks.
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = rowColors(),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = rowBorder(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = settingsRowContentInset, vertical = SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon and spacer appear together, so rows without an icon start their text right at
            // the inset.
            if (leadingIcon != null) {
                // contentDescription is null because the title next to it already describes the
                // row.
                Icon(imageVector = leadingIcon, contentDescription = null, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(SysalinTheme.spacing.md))
            }
            // weight(1f) gives the text all the space left over, which pushes the value to the end
            // edge and lets a long title wrap instead of squeezing the value.
            RowText(title, subtitle, enabled, Modifier.weight(1f))
            // A blank value hides both the gap and the text, so the title can reach the end of the
            // row.
            if (!value.isNullOrBlank()) {
                Spacer(Modifier.width(SysalinTheme.spacing.md))
                Text(text = value, style = MaterialTheme.typography.bodyMedium, color = SysalinTheme.colors.textSecondary)
            }
        }
    }
}

/** A row with an on/off switch; clicking it calls [onToggle], which writes the new value. */
@Composable
fun SettingsToggleRow(
    title: String,
    checked: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
) {
    // The row only reports the click. The caller must flip the stored value and pass the new
    // checked state back, or the switch will not move.
    Surface(
        onClick = onToggle,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .semantics { selected = checked },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = rowColors(),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = rowBorder(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = settingsRowContentInset, vertical = SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowText(title, subtitle, enabled, Modifier.weight(1f))
            Spacer(Modifier.width(SysalinTheme.spacing.md))
            SettingsSwitch(checked = checked, enabled = enabled)
        }
    }
}

/**
 * A drawn switch with no input of its own. The row around it handles clicks and focus.
 */
@Composable
private fun SettingsSwitch(checked: Boolean, enabled: Boolean) {
    // A disabled switch is checked first, so it shows the border colour even when it is on.
    val track = when {
        !enabled -> SysalinTheme.colors.border
        checked -> SysalinTheme.colors.primary
        else -> SysalinTheme.colors.backgroundElevated
    }
    // 22dp height minus 3dp padding on each side leaves 16dp, exactly the knob size. The 34dp
    // inner width lets the knob travel 18dp between the start and end positions.
    Box(
        modifier = Modifier
            .size(width = 40.dp, height = 22.dp)
            .background(track, CircleShape)
            .padding(3.dp),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(Modifier.size(16.dp).background(Color.White, CircleShape))
    }
}

/** A row showing a colour swatch; clicking it opens the colour picker. */
@Composable
fun ColorSettingsItem(
    label: String,
    currentValue: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = rowColors(),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = rowBorder(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = settingsRowContentInset, vertical = SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowText(label, null, enabled, Modifier.weight(1f))
            Box(
                Modifier
                    .size(24.dp)
                    .background(currentValue, CircleShape)
                    .background(Color.Transparent, CircleShape),
            )
        }
    }
}

/**
 * A value changed with LEFT/RIGHT while the row has focus: in steps of [step] between [min] and
 * [max], or through the entries of [valueRange] when that is given.
 */
@Composable
fun SliderSettingsItem(
    label: String,
    value: Int,
    valueText: String,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    min: Int = 0,
    max: Int = 100,
    step: Int = 1,
    valueRange: List<Int>? = null,
    enabled: Boolean = true,
) {
    // Works out the value one step away. Given valueRange [0, 25, 50, 100]: value 30 going right
    // is not in the list, so it moves to the first entry above it, 50. Value 30 going left is not
    // found either, so the index of the first entry at or above 30 (2) is used, giving 25. Value
    // 150 going left falls back to the last index, giving 50. Without a range, 95 with step 10
    // moving right becomes 105, which is clamped to max 100.
    fun next(direction: Int): Int {
        if (valueRange != null && valueRange.isNotEmpty()) {
            // Going right from a value above every entry finds nothing and returns the value
            // itself, so no change is reported.
            if (direction > 0 && value !in valueRange) return valueRange.firstOrNull { it > value } ?: value
            val index = valueRange.indexOf(value).takeIf { it >= 0 }
                ?: valueRange.indexOfFirst { it >= value }.takeIf { it >= 0 }
                ?: (valueRange.size - 1)
            // The clamp keeps the ends in place: at 100 going right the index stays 3, so the
            // value does not change.
            return valueRange[(index + direction).coerceIn(0, valueRange.size - 1)]
        }
        return (value + direction * step).coerceIn(min, max)
    }
    // The empty onClick keeps the Surface clickable and therefore focusable. The value changes
    // only through the key handler below.
    Surface(
        onClick = {},
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .onPreviewKeyEvent { event ->
                if (!enabled || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only LEFT and RIGHT key-down events are handled. Key-up events and other keys
                // return false, so UP, DOWN and select still move focus or click as normal.
                val direction = when (event.key) {
                    Key.DirectionLeft -> -1
                    Key.DirectionRight -> 1
                    else -> return@onPreviewKeyEvent false
                }
                val newValue = next(direction)
                // onValueChange fires only on a real change, so pressing against a limit writes
                // nothing.
                if (newValue != value) onValueChange(newValue)
                // The event is consumed even without a change, so LEFT and RIGHT never move focus
                // out of the row.
                true
            },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = rowColors(),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = rowBorder(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = settingsRowContentInset, vertical = SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowText(label, subtitle, enabled, Modifier.weight(1f))
            // The arrows hint that LEFT and RIGHT change the value. valueText is chosen by the
            // caller and need not match value.
            Text(text = "‹  $valueText  ›", style = MaterialTheme.typography.bodyMedium, color = SysalinTheme.colors.textSecondary)
        }
    }
}

@Composable
fun SettingsResetButton(title: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A reset is a plain, non-primary dialog button with the given title.
    SettingsDialogActionButton(text = title, onClick = onClick, modifier = modifier, primary = false)
}

@Composable
fun SettingsChoiceChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Reports selection to accessibility services. The visual mark is the 25% primary tint below.
    Surface(
        onClick = onClick,
        modifier = modifier.semantics { this.selected = selected },
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) SysalinTheme.colors.primary.copy(alpha = 0.25f) else SysalinTheme.colors.backgroundCard,
            contentColor = SysalinTheme.colors.textPrimary,
            focusedContainerColor = SysalinTheme.colors.focusBackground,
            focusedContentColor = SysalinTheme.colors.textPrimary,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = rowBorder(),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.lg, vertical = SysalinTheme.spacing.sm),
        )
    }
}

@Composable
fun SettingsDialogActionRow(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // spacedBy with Alignment.End packs the buttons against the end edge in the order they are
    // emitted, so the last button, Save in the multi-choice dialog, sits furthest toward the end.
    Row(
        modifier = modifier.fillMaxWidth().padding(top = SysalinTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun SettingsDialogActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (primary) SysalinTheme.colors.primary else SysalinTheme.colors.backgroundCard,
            contentColor = if (primary) SysalinTheme.colors.background else SysalinTheme.colors.textPrimary,
            focusedContainerColor = SysalinTheme.colors.focusBackground,
            focusedContentColor = SysalinTheme.colors.textPrimary,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = rowBorder(),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xl, vertical = SysalinTheme.spacing.sm),
        )
    }
}

/** Up/down arrows over a list, shown while there is more to scroll in that direction. */
@Composable
fun BoxScope.SettingsVerticalScrollIndicators(listState: LazyListState) {
    // These flags come from the list state, so the arrows appear and disappear as the list
    // scrolls. The caller must place this in the Box that overlays the list so align can pin them.
    if (listState.canScrollBackward) {
        Icon(
            imageVector = Icons.Filled.KeyboardArrowUp,
            contentDescription = null,
            tint = SysalinTheme.colors.textTertiary,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
    if (listState.canScrollForward) {
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            tint = SysalinTheme.colors.textTertiary,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * A dialog listing [options]; choosing one calls [onSelect] with its value (the caller closes the
 * dialog). The selected option, else the first, has focus when it opens.
 */
@Composable
fun <T> SettingsSingleChoiceDialog(
    title: String,
    options: List<SettingsPickerOption>,
    selectedValue: T,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
    subtitle: String? = null,
    description: String? = null,
    maxWidth: Dp = 480.dp,
    maxHeight: Dp = 400.dp,
) {
    // Created once per dialog. It is attached to the focused row by SettingsSingleChoiceItem and
    // requested below.
    val focusRequester = remember { FocusRequester() }
    // If no option equals selectedValue, -1 is clamped to 0 and the first option gets focus.
    // Matching uses equals, so a null selectedValue matches the "none" option.
    val focusedIndex = options.indexOfFirst { it.value == selectedValue }.coerceAtLeast(0)
    // Starting the list at that index makes sure the row is composed, because LazyColumn only
    // builds visible rows and focus cannot be requested on a row that does not exist.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = focusedIndex)
    // Keyed on Unit, so focus is requested once when the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocusAfterFrames() }

    SysalinDialog(onDismiss = onDismiss, title = title, subtitle = subtitle, width = maxWidth) {
        if (!description.isNullOrBlank()) {
            Text(text = description, style = MaterialTheme.typography.bodySmall, color = SysalinTheme.colors.textSecondary)
        }
        // Casting to T is not checked at runtime, so every option's value must really be a T (or
        // null, if T allows it). Otherwise the error appears later, inside onSelect.
        @Suppress("UNCHECKED_CAST")
        val item = SettingsSingleChoiceItem(
            items = options,
            selectedValue = selectedValue,
            focusedIndex = focusedIndex,
            focusRequester = focusRequester,
            onOptionSelected = { value -> onSelect(value as T) },
        )
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().heightIn(max = maxHeight),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            // Each visible index is drawn by the item built above, which has access to the
            // options, the selection and the focus target.
            items(count = options.size) { index ->
                with(item) { invoke(index) }
            }
        }
    }
}

/** Like [SettingsSingleChoiceDialog], for up to [maxSelections] values confirmed with Save. */
@Composable
fun <T> SettingsMultiChoiceDialog(
    title: String,
    options: List<SettingsPickerOption>,
    selectedValues: List<T>,
    maxSelections: Int,
    onConfirm: (List<T>) -> Unit,
    onDismiss: () -> Unit,
    subtitle: String? = null,
    width: Dp = 520.dp,
    maxListHeight: Dp = 400.dp,
) {
    // Picks are kept locally, starting from selectedValues. remember has no key, so a new
    // selectedValues while the dialog is open does not reset them.
    var chosen by remember { mutableStateOf(selectedValues) }
    val focusRequester = remember { FocusRequester() }
    // Focus goes to the first row, not to a chosen one. The first row is the only one given the
    // requester.
    LaunchedEffect(Unit) { focusRequester.requestFocusAfterFrames() }

    SysalinDialog(onDismiss = onDismiss, title = title, subtitle = subtitle, width = width) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().heightIn(max = maxListHeight),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            items(count = options.size) { index ->
                val option = options[index]
                @Suppress("UNCHECKED_CAST")
                val value = option.value as T
                // Membership uses equals, so values must compare by content for rows to show as
                // chosen.
                val isChosen = value in chosen
                // Rows that are already chosen stay enabled so they can be removed. With
                // maxSelections 2 and two picks, only those two rows can still be toggled until
                // one is cleared.
                SettingsToggleRow(
                    title = option.label,
                    subtitle = option.description,
                    checked = isChosen,
                    enabled = isChosen || chosen.size < maxSelections,
                    onToggle = { chosen = if (isChosen) chosen - value else chosen + value },
                    modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                )
            }
        }
        SettingsDialogActionRow {
            // Cancel only dismisses, so the local picks are thrown away and nothing reaches
            // onConfirm.
            SettingsDialogActionButton(text = stringResource(R.string.action_cancel), onClick = onDismiss)
            // Save passes the local list to onConfirm. As in the single-choice dialog, closing the
            // dialog is left to the caller.
            SettingsDialogActionButton(text = stringResource(R.string.action_save), onClick = { onConfirm(chosen) }, primary = true)
        }
    }
}
