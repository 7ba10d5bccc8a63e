/*
 * Renders the account screen from two view models' state. AccountViewModel's uiState drives the
 * user line, the sign-in button, the QR panel, the stats and the profile names.
 * ServerConnectionViewModel's uiState drives the server address and key fields. Every edit and
 * button press goes straight to a view model method, and the screen keeps no state of its own.
 * QrLogin turns a QrLoginState into an image, a code and a status line.
 */
package com.sysalin.tv.ui.screens.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The account: who is signed in (else the TV sign-in by QR code), what the device holds for it,
 * its profiles, and the server.
 */
@Composable
fun AccountScreen(
    viewModel: AccountViewModel = hiltViewModel(),
    serverViewModel: ServerConnectionViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val server by serverViewModel.uiState.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background).padding(SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
    ) {
        val account = state.authState
        // The title is empty unless the state is FullAccount.
        Text(
            text = if (account is AuthState.FullAccount) account.userId else "",
            color = SysalinTheme.colors.textPrimary,
            style = MaterialTheme.typography.titleLarge
        )
        // One button, so focus stays on it when the sign-in turns it into Sign out.
        val signedIn = account is AuthState.FullAccount
        // The method reference is chosen again on each recomposition, so the same button calls
        // signOut once the state becomes FullAccount.
        Button(onClick = if (signedIn) viewModel::signOut else viewModel::startQrLogin) {
            Text(stringResource(if (signedIn) R.string.account_sign_out else R.string.account_sign_in))
        }
        // The QR panel shows only while signed out and while qrLogin is non-null. After sign-in it
        // disappears even if qrLogin is still set.
        if (!signedIn) state.qrLogin?.let { QrLogin(it) }
        // The four counts are joined in a fixed order: addons, plugin repositories, watch
        // progress, watched items. For example, 3, 1, 40 and 12 show as "3 · 1 · 40 · 12".
        state.connectedStats?.let { stats ->
            Text(
                text = listOf(stats.addons, stats.pluginRepositories, stats.watchProgress, stats.watchedItems).joinToString(" · "),
                color = SysalinTheme.colors.textSecondary
            )
        }
        state.syncOverview?.perProfile?.forEach { profile ->
            Text(text = profile.name, color = SysalinTheme.colors.textSecondary)
        }
        // isError turns on when connect rejects the address. Typing again clears it, because
        // onBackendUrlChange resets invalidAddress.
        OutlinedTextField(
            value = server.backendUrl,
            onValueChange = serverViewModel::onBackendUrlChange,
            label = { Text(stringResource(R.string.servers_address)) },
            isError = server.invalidAddress,
            singleLine = true,
        )
        // The key field has no label. Its text is trimmed when connect stores it.
        OutlinedTextField(value = server.anonKey, onValueChange = serverViewModel::onAnonKeyChange, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Button(onClick = serverViewModel::connect) { Text(stringResource(R.string.servers_connect)) }
            // Clear appears only while a custom server is active. useDefaultServer resets the
            // store and restarts the app only when the running configuration is custom.
            if (server.isCustom) Button(onClick = serverViewModel::useDefaultServer) { Text(stringResource(R.string.action_clear)) }
        }
    }
}

/** The QR of the phone's sign-in page, the code it confirms and where the sign-in stands. */
@Composable
private fun QrLogin(login: QrLoginState) {
    Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
        // The image appears only once the bitmap exists, and the code serves as its content
        // description.
        login.qr?.let { Image(bitmap = it.asImageBitmap(), contentDescription = login.code, modifier = Modifier.size(160.dp)) }
        Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            login.code?.let { Text(text = it, color = SysalinTheme.colors.textPrimary, style = MaterialTheme.typography.headlineMedium) }
            // Starting shows no status line, and Failed reuses the generic server error string.
            val status = when (login.status) {
                QrLoginStatus.Starting -> null
                QrLoginStatus.Waiting -> R.string.account_qr_scan
                QrLoginStatus.Expired -> R.string.account_qr_expired
                QrLoginStatus.Failed -> R.string.servers_error_failed
            }
            status?.let { Text(text = stringResource(it), color = SysalinTheme.colors.textSecondary) }
        }
    }
}
