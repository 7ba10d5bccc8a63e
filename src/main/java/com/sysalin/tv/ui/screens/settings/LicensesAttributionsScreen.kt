/*
 * Opens a licences-and-attributions dialog from a settings row. The row flips a remembered flag.
 * The dialog shows three cards, each pairing a section title resource with row content from
 * ComposableSingletonsLicensesAttributionsScreen. On entry the dialog sends focus to the first
 * card, and each card tracks its own focus to draw a ring, so moving the D-pad from card to card
 * scrolls the height-capped list.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme

/** About's row that opens the licences and attributions. */
@Composable
fun LicensesAttributionsRow() {
    // Held with remember only, so the flag survives recomposition but is lost, closing the dialog,
    // once the row leaves the composition.
    var open by remember { mutableStateOf(false) }
    SettingsActionRow(
        title = stringResource(R.string.licenses_attributions_title),
        subtitle = stringResource(R.string.licenses_attributions_subtitle),
        onClick = { open = true },
    )
    // Dismissing resets the flag, which drops the dialog from the composition on the next
    // recomposition.
    if (open) LicensesAttributionsDialog(onDismiss = { open = false })
}

/**
 * The user-interface library, the playback libraries and the data sources, one card each. The
 * cards take focus, so the list scrolls with the D-pad.
 */
@Composable
fun LicensesAttributionsDialog(onDismiss: () -> Unit) {
    val firstCard = remember { FocusRequester() }
    // Keyed on Unit, this runs once each time the dialog enters the composition, and only the card
    // at index 0 carries this requester.
    LaunchedEffect(Unit) { firstCard.requestFocusAfterFrames() }
    // The order here sets the order of the cards and which card takes the first focus: the
    // interface section, at index 0.
    val sections = listOf(
        R.string.licenses_section_interface to ComposableSingletonsLicensesAttributionsScreen.interfaceAttributions,
        R.string.licenses_section_playback to ComposableSingletonsLicensesAttributionsScreen.playbackAttributions,
        R.string.licenses_section_data to ComposableSingletonsLicensesAttributionsScreen.dataAttributions,
    )
    SysalinDialog(onDismiss = onDismiss, title = stringResource(R.string.licenses_attributions_title), width = 640.dp) {
        // The 400dp cap keeps the dialog bounded, and cards below it are reached by moving focus,
        // which scrolls the list.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            items(sections.size) { index ->
                val (title, rows) = sections[index]
                // Remembered inside the item, so each card keeps its own flag instead of sharing
                // one across the list.
                var focused by remember { mutableStateOf(false) }
                // focusRequester and onFocusChanged come before focusable in the chain, so they
                // attach to the focus target that focusable creates. The border is added only
                // while that target reports focus.
                SettingsGroupCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (index == 0) Modifier.focusRequester(firstCard) else Modifier)
                        .onFocusChanged { focused = it.isFocused }
                        .then(
                            if (focused) Modifier.border(SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs), RoundedCornerShape(SysalinTheme.radii.xl))
                            else Modifier,
                        )
                        .focusable(),
                    title = stringResource(title),
                    content = rows,
                )
            }
        }
    }
}
