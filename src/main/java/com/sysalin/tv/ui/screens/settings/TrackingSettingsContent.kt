/*
 * Builds the Tracking settings list from five view models: progress-source chips, library-source
 * chips, one account row per service, and an entry into the MDBList ratings dialog. Each service's
 * sign-in dialog follows that service's account state, staying on screen while the state carries a
 * code and closing through the matching cancelSignIn. The ratings dialog edits local copies of the
 * MDBList settings and hands them to its view model only on Save. Service names come from the one
 * displayName mapping at the end.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.trackingProviderId
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.ui.components.MDBLIST_SOURCE_LABELS
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.account.InputField
import com.sysalin.tv.ui.screens.library.LibraryViewModel
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The Tracking section: the service the active profile's progress and watched state come from,
 * where its library comes from, the sign-in to each service and MDBList's ratings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TrackingSettingsContent(
    viewModel: TrackingSettingsViewModel = hiltViewModel(),
    libraryViewModel: LibraryViewModel = hiltViewModel(),
    traktViewModel: TraktViewModel = hiltViewModel(),
    simklViewModel: SimklSettingsViewModel = hiltViewModel(),
    mdbListViewModel: MdbListTrackerViewModel = hiltViewModel(),
) {
    // A null source means local tracking, which the first chip represents.
    val source by viewModel.source.collectAsStateWithLifecycle()
    val library by libraryViewModel.uiState.collectAsStateWithLifecycle()
    val trakt by traktViewModel.account.collectAsStateWithLifecycle()
    val simkl by simklViewModel.account.collectAsStateWithLifecycle()
    val mdbList by mdbListViewModel.account.collectAsStateWithLifecycle()
    // Whether the MDBList ratings dialog is open.
    var ratings by remember { mutableStateOf(false) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        item { SettingsSectionLabel(stringResource(R.string.tracking_source_title)) }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // The local chip is selected when source is null; each service chip is selected
                // when source equals its own id.
                SettingsChoiceChip(stringResource(R.string.tracking_source_local), source == null, onClick = { viewModel.selectSource(null) })
                TrackingProviderId.entries.forEach { id ->
                    SettingsChoiceChip(id.displayName(), source == id, onClick = { viewModel.selectSource(id) })
                }
            }
        }
        item { SettingsSectionLabel(stringResource(R.string.tracking_library_source_title)) }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // A mode that maps to no tracking provider id is labelled as local, the same label
                // as the progress-source local chip.
                LibrarySourceMode.entries.forEach { mode ->
                    val label = mode.trackingProviderId()?.displayName() ?: stringResource(R.string.tracking_source_local)
                    SettingsChoiceChip(label, library.sourceMode == mode, onClick = { libraryViewModel.setSourceMode(mode) })
                }
            }
        }
        item { SettingsSectionLabel(stringResource(R.string.tracking_accounts_title)) }
        item { TrackingAccountRow(TrackingProviderId.TRAKT, trakt, traktViewModel::startSignIn, traktViewModel::signOut) }
        item { TrackingAccountRow(TrackingProviderId.SIMKL, simkl, simklViewModel::startSignIn, simklViewModel::signOut) }
        item { TrackingAccountRow(TrackingProviderId.MDBLIST, mdbList, mdbListViewModel::startSignIn, mdbListViewModel::signOut) }
        item {
            SettingsActionRow(
                title = stringResource(R.string.mdblist_ratings_title),
                subtitle = stringResource(R.string.mdblist_rating_order_subtitle),
                onClick = { ratings = true },
            )
        }
    }
    // These dialogs sit outside the LazyColumn, so each shows whenever its account state holds a
    // code, whatever the scroll position, and closes once the view model's state no longer carries
    // one.
    trakt.code?.let { TrackingSignInDialog(TrackingProviderId.TRAKT.displayName(), it, traktViewModel::cancelSignIn) }
    simkl.code?.let { TrackingSignInDialog(TrackingProviderId.SIMKL.displayName(), it, simklViewModel::cancelSignIn) }
    mdbList.code?.let { TrackingSignInDialog(TrackingProviderId.MDBLIST.displayName(), it, mdbListViewModel::cancelSignIn) }
    // Composed only while open, so the dialog's remembered copies are read afresh from the view
    // model each time it opens.
    if (ratings) MdbListRatingsDialog(onDismiss = { ratings = false })
}

/** A service's account: who is signed in (or the last failure); clicking signs in or out. */
@Composable
private fun TrackingAccountRow(service: TrackingProviderId, account: TrackingAccountState, onSignIn: () -> Unit, onSignOut: () -> Unit) {
    // An error takes precedence over the signed-in text, and a signed-in account with no username
    // falls back to the service name. The same click signs out when signed in and starts sign-in
    // otherwise.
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

/**
 * The MDBList ratings screen: the API key (not needed while signed in) and the order of the rating
 * sources, moved with ▲/▼. Cancel leaves both as they were, Clear empties the key, Save stores them.
 */
@Composable
private fun MdbListRatingsDialog(onDismiss: () -> Unit, viewModel: MDBListSettingsViewModel = hiltViewModel()) {
    val signedIn by viewModel.signedIn.collectAsStateWithLifecycle()
    val keyRefused by viewModel.keyRefused.collectAsStateWithLifecycle()
    // The key, order and hero flag are read once into local state, so edits stay inside the dialog
    // and Cancel only dismisses without writing anything.
    var key by remember { mutableStateOf(viewModel.apiKey.value) }
    var order by remember { mutableStateOf(viewModel.ratingOrder.value) }
    var onHero by remember { mutableStateOf(viewModel.showOnHero.value) }
    // Moves the entry at index by the given offset; the target index is computed before removeAt
    // runs, so for [a, b, c] move(1, 1) removes b and inserts it at 2, giving [a, c, b]. The up
    // and down buttons' enabled checks keep the target in range.
    val move = { index: Int, by: Int -> order = order.toMutableList().apply { add(index + by, removeAt(index)) } }
    SysalinDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.mdblist_ratings_title),
        subtitle = stringResource(if (signedIn) R.string.mdblist_ratings_account else R.string.mdblist_ratings_api_key),
        width = 640.dp,
    ) {
        InputField(value = key, onValueChange = { key = it }, label = stringResource(R.string.mdblist_api_key_label))
        // Shown while the view model reports the key as refused, and it stays under the field as
        // the user edits.
        if (keyRefused) SettingsNote(stringResource(R.string.mdblist_api_key_refused), tone = SettingsNoteTone.Danger)
        LazyColumn(modifier = Modifier.height(300.dp), verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)) {
            item { SettingsToggleRow(title = stringResource(R.string.mdblist_show_on_hero), checked = onHero, onToggle = { onHero = !onHero }) }
            item(content = mdblistRatingOrderSubtitle)
            // Rows are keyed by source id, so a moved source keeps its own row identity instead of
            // reusing the row at the same index.
            items(order.size, key = { order[it] }) { index ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                    // A source with no known label shows its raw id.
                    Text(MDBLIST_SOURCE_LABELS[order[index]] ?: order[index], modifier = Modifier.width(200.dp))
                    Button(onClick = { move(index, -1) }, enabled = index > 0, content = mdblistSortUpIcon)
                    Button(onClick = { move(index, 1) }, enabled = index < order.lastIndex, content = mdblistSortDownIcon)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Button(onClick = onDismiss, content = mdblistCancelButton)
            // Clear only empties the field; nothing is stored until Save.
            Button(onClick = { key = "" }, content = mdblistClearButton)
            // The key is trimmed before saving, and onDismiss is passed to save rather than called
            // here, so closing is left to the view model.
            Button(onClick = { viewModel.save(key.trim(), order, onHero, onDismiss) }) { Text(stringResource(R.string.action_save)) }
        }
    }
}

/**
 * The when has no else branch, so adding a TrackingProviderId entry fails to compile until a name
 * is added here.
 */
private fun TrackingProviderId.displayName(): String = when (this) {
    TrackingProviderId.TRAKT -> "Trakt"
    TrackingProviderId.SIMKL -> "Simkl"
    TrackingProviderId.MDBLIST -> "MDBList"
}
