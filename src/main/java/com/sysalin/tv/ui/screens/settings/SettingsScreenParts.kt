/*
 * Small building blocks for the settings screens: section-named wrappers over the shared settings
 * chip, label, note and group card, a licence and data-source attribution list, and colour-entry
 * dialogs. The wrappers pass their arguments straight to SettingsChoiceChip, SettingsSectionLabel,
 * SettingsNote and SettingsGroupCard, so their look is decided there. HexColorDialog keeps the
 * typed hex digits as its only state and feeds them to HexColorEditor for a live swatch. It hands
 * onConfirm a value only when exactly six digits are typed. The attribution lists read string
 * resources, so they must be called during composition.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.formatHexColor
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme

/** A home-row catalog offered for the hero carousel; selected ones are highlighted. */
@Composable
internal fun CatalogChip(
    catalog: CatalogInfo,
    isSelected: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The label joins catalog and addon names, so one catalog offered by two addons still reads as
    // two chips. Selection comes only from isSelected, so the caller owns the toggled state.
    SettingsChoiceChip(
        label = "${catalog.catalogName} · ${catalog.addonName}",
        selected = isSelected,
        onClick = onToggle,
        modifier = modifier,
    )
}

/** The label above a group of media-server rows. */
@Composable
internal fun ServerSectionLabel(text: String) = SettingsSectionLabel(text = text)

/** Explanatory text on the Debrid screen. */
@Composable
internal fun DebridInfoText(text: String) = SettingsNote(text = text)

/** A card holding one diagnostics report. */
@Composable
internal fun DiagnosticsSectionCard(content: @Composable ColumnScope.() -> Unit) =
    SettingsGroupCard(modifier = Modifier.fillMaxWidth(), content = content)

/** The debug screen's card showing the loading indicator at its three sizes. */
@Composable
internal fun DebugProgressIndicatorCard() {
    SettingsGroupCard(
        modifier = Modifier.fillMaxWidth(),
        content = ComposableSingletonsDebugSettingsScreen.progressIndicatorCardContent,
    )
}

/**
 * One labelled sample of LoadingIndicator at the given size, for the debug card, with the label
 * centred under it.
 */
@Composable
internal fun DebugProgressIndicatorPreview(label: String, size: Dp) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // A size-square slot with centred content, so each indicator sits centred above its label
        // whatever size it is given.
        Box(Modifier.size(size), contentAlignment = Alignment.Center) {
            LoadingIndicator(modifier = Modifier.size(size))
        }
        Text(text = label, style = MaterialTheme.typography.labelSmall, color = SysalinTheme.colors.textSecondary)
    }
}

/** One licence or data-source attribution. */
data class LicenseAttributionItem(
    val title: String,
    val body: String,
    val url: String,
)

/**
 * One attribution as a rounded card: title, body, then the URL as plain, non-clickable text, with
 * the theme's extra-small gap between them.
 */
@Composable
internal fun AttributionDetailRow(item: LicenseAttributionItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SysalinTheme.colors.backgroundCard, RoundedCornerShape(SysalinTheme.radii.lg))
            .padding(SysalinTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
    ) {
        Text(text = item.title, style = MaterialTheme.typography.titleSmall, color = SysalinTheme.colors.textPrimary)
        Text(text = item.body, style = MaterialTheme.typography.bodySmall, color = SysalinTheme.colors.textSecondary)
        Text(text = item.url, style = MaterialTheme.typography.labelSmall, color = SysalinTheme.colors.textTertiary)
    }
}

/** The playback libraries the app ships (ExoPlayer/Media3, mpv, libass). */
@Composable
internal fun playbackLicenseItems(): List<LicenseAttributionItem> = listOf(
    LicenseAttributionItem(stringResource(R.string.licenses_media3_title), stringResource(R.string.licenses_media3_body), "https://github.com/androidx/media"),
    LicenseAttributionItem(stringResource(R.string.playback_engine_mpv), stringResource(R.string.licenses_mpv_body), "https://github.com/mpv-player/mpv"),
    LicenseAttributionItem(stringResource(R.string.licenses_libass_title), stringResource(R.string.licenses_libass_body), "https://github.com/libass/libass"),
)

/** The metadata sources the app shows data from. */
@Composable
internal fun dataAttributionItems(): List<LicenseAttributionItem> = listOf(
    LicenseAttributionItem(stringResource(R.string.licenses_tmdb_title), stringResource(R.string.licenses_tmdb_body), "https://www.themoviedb.org"),
    LicenseAttributionItem(stringResource(R.string.licenses_trakt_title), stringResource(R.string.licenses_trakt_body), "https://trakt.tv"),
    LicenseAttributionItem(stringResource(R.string.licenses_mdblist_title), stringResource(R.string.licenses_mdblist_body), "https://mdblist.com"),
)

/**
 * Hex entry for a colour: a keypad of the 16 hex digits with delete and clear, then "use colour"
 * once six digits are typed. [initialColor] and the result are RGB ints.
 */
@Composable
internal fun HexColorDialog(
    initialColor: Int,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Digits are kept without the leading '#', so the six-digit checks below count only hex
    // characters. remember without a key means a later change to initialColor does not reset what
    // has been typed.
    var digits by remember { mutableStateOf(formatHexColor(initialColor).removePrefix("#")) }
    // The title shows exactly what has been typed so far; for example, a partial entry reads
    // "#1E9".
    SysalinDialog(onDismiss = onDismiss, title = "#$digits") {
        // A partial entry still parses, for example "1E9" gives 0x1E9, so the swatch previews it.
        // Only an empty string fails toIntOrNull and falls back to initialColor. Every key appends
        // a hex digit, so parsing cannot fail for any other reason.
        HexColorEditor(color = digits.toIntOrNull(16) ?: initialColor) { digits = formatHexColor(it).removePrefix("#") }
        // chunked(8) splits the 16 digits into two columns, 0–7 and 8–F. A press appends only
        // while fewer than six digits are typed, so further presses are ignored.
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            "0123456789ABCDEF".chunked(8).forEach { row ->
                Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                    row.forEach { digit ->
                        Button(onClick = { if (digits.length < 6) digits += digit }) { Text(digit.toString()) }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Button(onClick = onDismiss, content = ComposableSingletonsHexColorDialog.cancelLabel)
            // dropLast(1) on an empty string returns an empty string, so Delete is harmless when
            // nothing is typed.
            Button(onClick = { digits = digits.dropLast(1) }, content = ComposableSingletonsHexColorDialog.deleteLabel)
            Button(onClick = { digits = "" }, content = ComposableSingletonsHexColorDialog.clearLabel)
            // The button is enabled only at six digits, and onClick checks the length again, so
            // onConfirm never receives a partial value. Six hex digits give 0..0xFFFFFF, an RGB
            // int with no alpha. The dialog does not close itself on confirm; the caller decides.
            Button(
                onClick = { digits.takeIf { it.length == 6 }?.toIntOrNull(16)?.let(onConfirm) },
                enabled = digits.length == 6,
                content = ComposableSingletonsHexColorDialog.useColorLabel,
            )
        }
    }
}

/** The colour being typed, as a swatch beside its hex code. */
@Composable
internal fun HexColorEditor(color: Int, onColorChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
        // The colour is RGB only, so an opaque alpha byte is ORed in first. Color(Int) reads the
        // top byte as alpha, and a top byte of 0 would draw fully transparent; for example,
        // 0x1E90FF is drawn as 0xFF1E90FF.
        Box(
            Modifier
                .size(48.dp)
                .background(Color(0xFF000000.toInt() or color), RoundedCornerShape(SysalinTheme.radii.lg)),
        )
        // The text is formatted from the same int the swatch paints, so the code and the colour
        // always agree, even during a partial entry.
        Text(text = formatHexColor(color), style = MaterialTheme.typography.titleMedium, color = SysalinTheme.colors.textPrimary)
    }
}

/** The HSV picker for one colour, as the custom theme editor shows it. */
@Composable
internal fun CustomColorEditor(color: Int, onColorChange: (Int) -> Unit) {
    // The requester is remembered so the same instance survives recomposition. It goes to the
    // picker as its first swatch's requester, and colorIndex is fixed at 0.
    val firstSwatch = remember { androidx.compose.ui.focus.FocusRequester() }
    ThemeColorPicker(color = color, colorIndex = 0, onColorChanged = onColorChange, firstSwatchFocusRequester = firstSwatch)
}
