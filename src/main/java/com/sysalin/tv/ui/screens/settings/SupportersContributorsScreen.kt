/*
 * Renders the About page's credits as one focusable column of section labels and notes, drawn from
 * the single state snapshot that SupportersContributorsViewModel publishes. The sponsors,
 * supporters and contributors labels always appear, even over empty lists, while the membership
 * block appears only when the state carries a membership.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/** The development sponsors, the supporters, the contributors and the account's membership, under About. */
@Composable
fun SupportersContributorsContent(viewModel: SupportersContributorsViewModel = hiltViewModel()) {
    // Collected with lifecycle awareness, so the column first draws the view model's all-empty
    // default state and redraws once its loading has replaced it.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Focusable, so the remote scrolls the lists into view below the last row.
    Column(modifier = Modifier.focusable(), verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        SettingsSectionLabel(stringResource(R.string.settings_sponsors))
        state.sponsors.forEach { SettingsNote(text = it.displayName) }
        SettingsSectionLabel(stringResource(R.string.settings_supporters))
        state.supporters.forEach { supporter ->
            SettingsNote(text = listOfNotNull(supporter.name, supporter.tier).joinToString(" · "))
        }
        SettingsSectionLabel(stringResource(R.string.settings_contributors))
        // A contributor with no contribution count shows 0 rather than the text null.
        state.contributors.forEach { SettingsNote(text = "${it.login} · ${it.contributions ?: 0}") }
        state.membership?.let { membership ->
            SettingsSectionLabel(stringResource(R.string.settings_membership))
            // A membership with no tier shows the settings_membership_none text in place of a tier
            // name.
            SettingsNote(text = membership.tier?.name ?: stringResource(R.string.settings_membership_none))
            // The since and renews lines are each shown only when that value is present, and it is
            // passed as the format argument of its string.
            membership.memberSince?.let { SettingsNote(text = stringResource(R.string.settings_membership_since, it)) }
            membership.renewsAt?.let { SettingsNote(text = stringResource(R.string.settings_membership_renews, it)) }
        }
    }
}
