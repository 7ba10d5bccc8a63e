/*
 * Renders the party entry of a settings detail pane as a header and one card with a single action
 * row. It reads the party state and the canUse flag from the injected view model's repository as
 * lifecycle-aware state. When a party exists, the row shows its title, seat count and formatted
 * code; otherwise it shows a join prompt. Both variants call the same onOpen callback and share
 * the optional focus modifier.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.core.party.formatPartyCode
import com.sysalin.tv.ui.screens.settings.SettingsActionRow
import com.sysalin.tv.ui.screens.settings.SettingsDetailHeader
import com.sysalin.tv.ui.screens.settings.SettingsGroupCard
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * A caller can pass a FocusRequester so this row can take initial focus; by default the view model
 * is obtained through Hilt.
 */
@Composable
fun PartySettingsContent(
    onOpen: () -> Unit,
    initialFocusRequester: FocusRequester? = null,
    viewModel: PartyViewModel = hiltViewModel()
) {
    // Both flows are collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the row.
    val state by viewModel.party.state.collectAsStateWithLifecycle()
    val canUse by viewModel.party.canUse.collectAsStateWithLifecycle()
    val party = state.party
    // Only attach the focus requester when one was supplied.
    val rowModifier = if (initialFocusRequester != null) Modifier.focusRequester(initialFocusRequester) else Modifier

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
    ) {
        SettingsDetailHeader(
            title = stringResource(R.string.party_title),
            subtitle = stringResource(R.string.party_settings_description),
        )

        SettingsGroupCard {
            // A non-null party fills the seats string with member count and maxMembers, so three
            // members with maxMembers 8 give 3 and 8.
            if (party != null) {
                SettingsActionRow(
                    title = party.media.displayTitle(),
                    subtitle = stringResource(R.string.party_seats, party.members.size, party.maxMembers),
                    value = formatPartyCode(party.code),
                    leadingIcon = Icons.Rounded.Groups,
                    onClick = onOpen,
                    modifier = rowModifier,
                )
            } else {
                // Without a party the row still opens on click; canUse only chooses between the
                // join hint and the sign-in-required subtitle.
                SettingsActionRow(
                    title = stringResource(R.string.party_join_title),
                    subtitle = stringResource(
                        if (canUse) R.string.party_join_description else R.string.party_sign_in_required,
                    ),
                    leadingIcon = Icons.Rounded.Groups,
                    onClick = onOpen,
                    modifier = rowModifier,
                )
            }
        }
    }
}
