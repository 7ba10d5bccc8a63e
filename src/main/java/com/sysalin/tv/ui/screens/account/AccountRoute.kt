package com.sysalin.tv.ui.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.ui.theme.SysalinTheme

/** The account: who is signed in, what the device holds for it, its profiles, and the server. */
@Composable
fun AccountScreen(
    viewModel: AccountViewModel = hiltViewModel(),
    serverViewModel: ServerConnectionViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val server by serverViewModel.uiState.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background).padding(SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
    ) {
        val account = state.authState
        Text(
            text = if (account is AuthState.FullAccount) account.userId else "",
            color = SysalinTheme.colors.textPrimary,
            style = MaterialTheme.typography.titleLarge
        )
        state.connectedStats?.let { stats ->
            Text(
                text = listOf(stats.addons, stats.pluginRepositories, stats.watchProgress, stats.watchedItems).joinToString(" · "),
                color = SysalinTheme.colors.textSecondary
            )
        }
        state.syncOverview?.perProfile?.forEach { profile ->
            Text(text = profile.name, color = SysalinTheme.colors.textSecondary)
        }
        OutlinedTextField(
            value = server.backendUrl,
            onValueChange = serverViewModel::onBackendUrlChange,
            label = { Text(stringResource(R.string.servers_address)) },
            isError = server.invalidAddress,
            singleLine = true,
        )
        OutlinedTextField(value = server.anonKey, onValueChange = serverViewModel::onAnonKeyChange, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Button(onClick = serverViewModel::connect) { Text(stringResource(R.string.servers_connect)) }
            if (server.isCustom) Button(onClick = serverViewModel::useDefaultServer) { Text(stringResource(R.string.action_clear)) }
        }
    }
}
