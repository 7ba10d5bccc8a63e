package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The Tracking section: the service the active profile's progress and watched state come from,
 * and the sign-in to each service.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TrackingSettingsContent(
    viewModel: TrackingSettingsViewModel = hiltViewModel(),
    traktViewModel: TraktViewModel = hiltViewModel(),
) {
    val source by viewModel.source.collectAsStateWithLifecycle()
    val trakt by traktViewModel.account.collectAsStateWithLifecycle()
    LazyColumn(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        item { SettingsSectionLabel(stringResource(R.string.tracking_source_title)) }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                SettingsChoiceChip(stringResource(R.string.tracking_source_local), source == null, onClick = { viewModel.selectSource(null) })
                TrackingProviderId.entries.forEach { id ->
                    SettingsChoiceChip(id.displayName(), source == id, onClick = { viewModel.selectSource(id) })
                }
            }
        }
        item { SettingsSectionLabel(stringResource(R.string.tracking_accounts_title)) }
        item { TrackingAccountRow(TrackingProviderId.TRAKT, trakt, traktViewModel::startSignIn, traktViewModel::signOut) }
    }
    trakt.code?.let { TrackingSignInDialog(TrackingProviderId.TRAKT.displayName(), it, traktViewModel::cancelSignIn) }
}

/** A service's account: who is signed in (or the last failure); clicking signs in or out. */
@Composable
private fun TrackingAccountRow(service: TrackingProviderId, account: TrackingAccountState, onSignIn: () -> Unit, onSignOut: () -> Unit) {
    SettingsActionRow(
        title = service.displayName(),
        subtitle = account.error ?: if (account.signedIn) {
            stringResource(R.string.tracking_signed_in_as, account.username ?: service.displayName())
        } else {
            stringResource(R.string.tracking_not_signed_in)
        },
        value = stringResource(if (account.signedIn) R.string.account_sign_out else R.string.account_sign_in),
        onClick = if (account.signedIn) onSignOut else onSignIn,
    )
}

private fun TrackingProviderId.displayName(): String = when (this) {
    TrackingProviderId.TRAKT -> "Trakt"
    TrackingProviderId.SIMKL -> "Simkl"
    TrackingProviderId.MDBLIST -> "MDBList"
}
