/*
 * Shows a dialog for choosing the subtitle font from built-in fonts and fonts the view model has
 * imported, with a card that starts a QR-code import. Built-in ids come first and imported ids
 * follow, both in orderedIds and in the LazyColumn, so an index into orderedIds is also a row
 * position. Picking a row calls the caller's callback and then closes the dialog. While the view
 * model reports an active import, a second full-width dialog shows the QR overlay until it is
 * dismissed.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.core.player.SubtitleFonts
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.addon.QrCodeOverlay
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.screens.player.rememberSubtitleFontFamily
import com.sysalin.tv.ui.theme.SysalinTheme

@Composable
fun SubtitleFontPickerDialog(
    selectedFontId: String,
    onFontSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    viewModel: SubtitleFontsViewModel = hiltViewModel()
) {
    // The State object is kept as well as its delegated value because the built-in row builder
    // takes the State itself.
    val fontsState = viewModel.fonts.collectAsStateWithLifecycle()
    val fonts by fontsState
    val importState by viewModel.importState.collectAsStateWithLifecycle()
    val builtInFonts = SubtitleFonts.builtIn
    // Example: with three built-in ids and imported ids x and y, orderedIds is the built-ins
    // followed by x, y, and selecting y gives index 4.
    val orderedIds = builtInFonts + fonts.map { it.id }
    // indexOf returns -1 for an unknown id, and coercing it to 0 makes the list start at the top
    // instead.
    val selectedIndex = orderedIds.indexOf(selectedFontId).coerceAtLeast(0)
    val focusRequester = remember { FocusRequester() }
    // The initial index only applies when this state is first created, so later changes to the
    // selection do not scroll the list.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    // Keyed on both callbacks so that the lambda passed to every row stays the same across
    // recompositions. The selection is reported before the dialog is dismissed.
    val onSelect = remember(onFontSelected, onDismiss) {
        { fontId: String ->
            onFontSelected(fontId)
            onDismiss()
        }
    }

    // With the Unit key this runs once each time the dialog enters composition. The same requester
    // is given to both row builders, so the row that attaches it receives focus.
    LaunchedEffect(Unit) {
        focusRequester.requestFocusAfterFrames()
    }

    SysalinDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.sub_font),
        subtitle = stringResource(R.string.sub_font_import_desc),
        width = 560.dp
    ) {
        // Shown when the saved id matches neither a built-in nor an imported font. In that case
        // the list also falls back to index 0.
        if (selectedFontId !in orderedIds) {
            Text(
                text = stringResource(R.string.sub_font_missing),
                color = SysalinTheme.colors.warning,
                style = MaterialTheme.typography.bodySmall
            )
        }

        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 340.dp),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            contentPadding = PaddingValues(vertical = SysalinTheme.spacing.xs)
        ) {
            val builtInRow = SubtitleFontOptionItem(builtInFonts, selectedFontId, onSelect, orderedIds, selectedIndex, focusRequester, fontsState)
            // Built-in rows are keyed from their own ids, so keys stay stable if the list changes.
            items(builtInFonts.size, key = FontKeyAt({ it }, builtInFonts), contentType = FontContentTypeAt(NullContentType, builtInFonts)) { index ->
                builtInRow.invoke(this, index)
            }

            // Imported fonts get a delete button beside them.
            val importedRow = SubtitleFontRowItem(fonts, selectedFontId, onSelect, orderedIds, selectedIndex, focusRequester, viewModel)
            // Imported rows are keyed by font id, and they follow the built-ins to match the order
            // in orderedIds.
            items(fonts.size, key = FontIdKeyAt({ it.id }, fonts), contentType = FontIdContentTypeAt(NullItemKey, fonts)) { index ->
                importedRow.invoke(this, index)
            }

            // The import card is always the last item, under a fixed key.
            item(key = "import") {
                SubtitleFontActionCard(
                    icon = Icons.Default.QrCode2,
                    label = stringResource(R.string.sub_font_import),
                    onClick = StartImportAction(viewModel),
                    modifier = Modifier.fillMaxWidth(),
                    showLabel = true
                )
            }
        }
    }

    // Both the outside-dismiss request and the overlay's own dismiss stop the import through the
    // same action. An error message, when present, replaces the default QR prompt.
    if (importState.isActive) {
        Dialog(
            onDismissRequest = StopImportAction(viewModel),
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            QrCodeOverlay(
                qrCodeBitmap = importState.qrCodeBitmap,
                pageUrl = importState.serverUrl,
                statusMessage = importState.error ?: stringResource(R.string.sub_font_import_qr),
                onDismiss = StopImportAction(viewModel)
            )
        }
    }
}

/**
 * A selectable font row built on a Card. The selected flag drives the container colour, the label
 * colour, the trailing check mark and the radio-button semantics together. focusedScale of 1f
 * keeps focused rows from growing and overlapping their neighbours in the tightly spaced list.
 */
@Composable
internal fun SubtitleFontOption(
    fontId: String,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .semantics {
                // Radio-button role plus the selected flag let accessibility services announce
                // which font is currently chosen.
                role = Role.RadioButton
                this.selected = selected
            },
        shape = CardDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = CardDefaults.colors(
            containerColor = if (selected) SysalinTheme.colors.focusBackground else SysalinTheme.colors.backgroundCard,
            focusedContainerColor = SysalinTheme.colors.focusBackground
        ),
        scale = CardDefaults.scale(focusedScale = 1f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SysalinTheme.spacing.lg, vertical = SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Preview the font by rendering a short sample in that face.
            val previewFamily = rememberSubtitleFontFamily(fontId)
            // The sample is drawn in the font family resolved for this id. The fixed width keeps
            // the labels aligned in one column across rows.
            Text(
                text = "Aa",
                style = MaterialTheme.typography.titleLarge,
                fontFamily = previewFamily,
                color = SysalinTheme.colors.textPrimary,
                modifier = Modifier.width(52.dp)
            )
            // Weight 1f gives the label the remaining width, and the single-line ellipsis keeps
            // long names from pushing the check mark out of the row.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                color = if (selected) SysalinTheme.colors.primary else SysalinTheme.colors.textPrimary,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The spacer and check mark are added only for the selected row, so the other rows
            // give that width to the label.
            if (selected) {
                Spacer(modifier = Modifier.width(SysalinTheme.spacing.md))
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = SysalinTheme.colors.primary
                )
            }
        }
    }
}

/**
 * A card with an icon and an optional text label. The label is always set as the content
 * description, so an icon-only card (showLabel false) still has an accessible name. It uses the
 * same shape, colours and unscaled focus as the font rows.
 */
@Composable
internal fun SubtitleFontActionCard(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showLabel: Boolean = false
) {
    Card(
        onClick = onClick,
        modifier = modifier.semantics {
            role = Role.Button
            this.contentDescription = label
        },
        shape = CardDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = CardDefaults.colors(
            containerColor = SysalinTheme.colors.backgroundCard,
            focusedContainerColor = SysalinTheme.colors.focusBackground
        ),
        scale = CardDefaults.scale(focusedScale = 1f)
    ) {
        Row(
            modifier = Modifier.padding(SysalinTheme.spacing.lg),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 22dp icon sits centred in a 24dp box, keeping a fixed slot before the label.
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = SysalinTheme.colors.textPrimary
                )
            }
            // Without showLabel the card shows only the icon.
            if (showLabel) {
                Spacer(modifier = Modifier.width(SysalinTheme.spacing.md))
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyLarge,
                    color = SysalinTheme.colors.textPrimary
                )
            }
        }
    }
}
