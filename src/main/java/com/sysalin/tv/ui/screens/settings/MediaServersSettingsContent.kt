/*
 * Two settings pages over the same MediaServersViewModel: a server list split by whether each
 * server holds a session, and a single server's detail page. Both pages read connections as
 * lifecycle-aware state and keep a nullable ServerSignInRequest that decides whether
 * ServerSignInDialog is shown. A successful connect clears that request and then navigates to the
 * returned connection's id. The caller's focus requester is attached to at most one row, chosen by
 * which sections have entries.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The media-servers page: the signed-in servers (each opens its own page, [onNavigate] with its id),
 * the account's servers this device has not signed in to (each opens the sign-in dialog for it)
 * and one row per server kind that opens the sign-in dialog.
 */
@Composable
internal fun MediaServersSettingsContent(
    focusRequester: FocusRequester,
    onNavigate: (String?) -> Unit,
    viewModel: MediaServersViewModel = hiltViewModel(),
) {
    val connections by viewModel.connections.collectAsStateWithLifecycle()
    // partition keeps the original order in both halves: connections with a session go to
    // connected, all others to signedOut.
    val (connected, signedOut) = connections.partition { it.hasSession }
    var signIn by remember { mutableStateOf<ServerSignInRequest?>(null) }
    val providers = viewModel.providers

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        item(key = "connected_label", content = serversConnectedLabel)
        if (connected.isEmpty()) {
            item(key = "empty", content = serversEmptyText)
        }
        // Keys are connection ids and must be unique across the whole list. Focus goes to the
        // first row of the first non-empty section. For example, with 0 connected and 2 signed-out
        // servers, the signed-out row at index 0 takes it, and with no connections the first
        // provider row does.
        items(count = connected.size, key = { connected[it].id }) { index ->
            val connection = connected[index]
            SettingsActionRow(
                title = connection.name,
                subtitle = connection.address,
                value = connection.username,
                leadingIcon = Icons.Filled.Dns,
                onClick = { onNavigate(connection.id) },
                modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
            )
        }
        if (signedOut.isNotEmpty()) {
            item(key = "signed_out_label") { ServerSectionLabel(stringResource(R.string.tracking_not_signed_in)) }
        }
        items(count = signedOut.size, key = { signedOut[it].id }) { index ->
            val connection = signedOut[index]
            // Looked up for each row. An unknown providerId gives null, which disables the row and
            // makes its click do nothing.
            val provider = viewModel.provider(connection.providerId)
            // ServerSignInRequest has no password, so signing in again prefills only the stored
            // address and username.
            SettingsActionRow(
                title = connection.name,
                subtitle = connection.address,
                leadingIcon = Icons.Filled.Dns,
                enabled = provider != null,
                onClick = { provider?.let { signIn = ServerSignInRequest(it, connection.address, connection.username) } },
                modifier = if (connected.isEmpty() && index == 0) Modifier.focusRequester(focusRequester) else Modifier,
            )
        }
        item(key = "add_label", content = serversAddLabel)
        // The add_ prefix keeps provider keys apart from the connection-id keys used by the rows
        // above.
        items(count = providers.size, key = { "add_" + providers[it].id }) { index ->
            val provider = providers[index]
            SettingsActionRow(
                title = provider.displayName,
                onClick = { signIn = ServerSignInRequest(provider) },
                modifier = if (connections.isEmpty() && index == 0) Modifier.focusRequester(focusRequester) else Modifier,
            )
        }
    }

    // The dialog is composed outside the LazyColumn, so it does not depend on any list item
    // staying composed. Clearing the request before navigating closes it.
    signIn?.let { request ->
        ServerSignInDialog(
            request = request,
            viewModel = viewModel,
            onConnected = { connection ->
                signIn = null
                onNavigate(connection.id)
            },
            onDismiss = { signIn = null },
        )
    }
}

/** One signed-in server: its address and account; choosing the account signs in again. */
@Composable
internal fun MediaServerSettingsContent(
    serverKey: String,
    focusRequester: FocusRequester,
    onNavigate: (String?) -> Unit,
    onBack: () -> Unit,
    viewModel: MediaServersViewModel = hiltViewModel(),
) {
    val connections by viewModel.connections.collectAsStateWithLifecycle()
    val connection = connections.firstOrNull { it.id == serverKey }
    var signIn by remember { mutableStateOf<ServerSignInRequest?>(null) }
    // When serverKey is not in the current list, the page shows only one row, titled with the key,
    // and choosing that row goes back.
    if (connection == null) {
        SettingsActionRow(title = serverKey, onClick = onBack, modifier = Modifier.focusRequester(focusRequester))
        return
    }
    // A null provider disables the account row below, so signing in again is offered only for a
    // known server kind.
    val provider = viewModel.provider(connection.providerId)

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        item(key = "header") {
            SettingsDetailHeader(title = connection.name, subtitle = connection.address)
        }
        // The account row always takes the caller's focus requester, because the header before it
        // carries none.
        item(key = "account") {
            SettingsActionRow(
                title = connection.username,
                subtitle = provider?.displayName,
                value = connection.version,
                enabled = provider != null,
                onClick = { provider?.let { signIn = ServerSignInRequest(it, connection.address, connection.username) } },
                modifier = Modifier.focusRequester(focusRequester),
            )
        }
    }

    // onConnected navigates to the returned connection's id, so a sign-in that yields a different
    // id leaves this page for that connection's page.
    signIn?.let { request ->
        ServerSignInDialog(
            request = request,
            viewModel = viewModel,
            onConnected = { signIn = null; onNavigate(it.id) },
            onDismiss = { signIn = null },
        )
    }
}
