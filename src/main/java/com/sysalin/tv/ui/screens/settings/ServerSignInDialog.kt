/*
 * Shows a modal sign-in form for one media-server provider and hands the resulting connection to
 * the caller. Address, username and password are local Compose state, while the connecting flag
 * and the last failure come from the view model's signIn flow. The Connect button and the password
 * field's Done key both run the same guarded connect lambda, which calls the view model and, on
 * success, clears the password before invoking onConnected. While an attempt is running,
 * dismissing, cancelling and connecting are all blocked. An extension on ServerFailure turns
 * failures into localized messages.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.data.mediaserver.ServerConnection
import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.data.mediaserver.ServerProvider
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.account.InputField
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Username/password sign-in for one provider. The address and username start
 * from the values carried by the request.
 */
@Composable
fun ServerSignInDialog(
    request: ServerSignInRequest,
    viewModel: MediaServersViewModel,
    onConnected: (ServerConnection) -> Unit,
    onDismiss: () -> Unit,
) {
    // Lifecycle-aware collection, so the dialog only receives new sign-in state while its
    // lifecycle is at least STARTED.
    val state by viewModel.signIn.collectAsStateWithLifecycle()
    // remember has no keys, so this field is seeded from the request only on first composition; a
    // later request with different values does not overwrite what the user typed.
    var address by remember { mutableStateOf(request.address) }
    var username by remember { mutableStateOf(request.username) }
    // The password always starts empty and is never taken from the request.
    var password by remember { mutableStateOf("") }
    val provider = request.provider
    // The password is not checked, so an empty one can be submitted; for example, address "host"
    // and username "me" with a blank password still enable Connect.
    val canConnect = !state.connecting && address.isNotBlank() && username.isNotBlank()
    // Keyed on canConnect so the captured flag stays fresh; the field values need no key because
    // the delegated state is read when the lambda runs, so it always sends the current text.
    val connect = remember(canConnect, viewModel, provider, onConnected) {
        {
            if (canConnect) {
                viewModel.connect(provider, address, username, password) { connection ->
                    // Clear the password once the connection succeeded.
                    password = ""
                    onConnected(connection)
                }
            }
        }
    }

    // Keyed on Unit, so resetSignIn runs once when the dialog enters composition rather than on
    // each recomposition.
    LaunchedEffect(Unit) { viewModel.resetSignIn() }

    // Dismissing from outside is ignored while connecting, which matches the disabled Cancel
    // button.
    SysalinDialog(
        onDismiss = { if (!state.connecting) onDismiss() },
        title = stringResource(R.string.servers_sign_in_title, provider.displayName),
        subtitle = stringResource(R.string.servers_sign_in_subtitle, provider.displayName),
        width = 640.dp,
    ) {
        SignInField(label = stringResource(R.string.servers_address)) {
            // The address is always laid out left-to-right.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                InputField(
                    value = address,
                    onValueChange = { address = it },
                    label = stringResource(R.string.servers_address_hint),
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Next,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        SignInField(label = stringResource(R.string.servers_username)) {
            InputField(
                value = username,
                onValueChange = { username = it },
                label = stringResource(R.string.servers_username),
                imeAction = ImeAction.Next,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        SignInField(label = stringResource(R.string.servers_password)) {
            // Done on this last field submits through connect, so it does nothing under the same
            // conditions that disable the Connect button.
            InputField(
                value = password,
                onValueChange = { password = it },
                label = stringResource(R.string.servers_password),
                keyboardType = KeyboardType.Password,
                isPassword = true,
                imeAction = ImeAction.Done,
                onImeAction = connect,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Only the current failure from the view model is shown, and it stays visible until the
        // state's error is cleared.
        state.error?.let { failure ->
            Text(
                text = failure.signInMessage(provider),
                color = SysalinTheme.colors.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Cancel is disabled while a connection attempt is running.
        SettingsDialogActionRow {
            SettingsDialogActionButton(
                text = stringResource(R.string.action_cancel),
                onClick = onDismiss,
                primary = false,
                enabled = !state.connecting,
            )
            // The label switches to the connecting text while an attempt runs, and because enabled
            // reuses canConnect, the button is also off for that time.
            SettingsDialogActionButton(
                text = stringResource(
                    if (state.connecting) R.string.servers_connecting else R.string.servers_connect,
                ),
                onClick = connect,
                primary = true,
                enabled = canConnect,
            )
        }
    }
}

/**
 * Stacks a secondary-coloured caption above its field, with extra-small spacing between them.
 */
@Composable
private fun SignInField(label: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
    ) {
        Text(
            text = label,
            color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.labelMedium,
        )
        content()
    }
}

/**
 * The when has no else branch, so a new ServerFailure value will not compile until it gets a
 * message here.
 */
@Composable
private fun ServerFailure.signInMessage(provider: ServerProvider): String = when (this) {
    ServerFailure.UNREACHABLE -> stringResource(R.string.servers_error_unreachable)
    ServerFailure.AUTH_REQUIRED -> stringResource(R.string.servers_error_auth)
    ServerFailure.FORBIDDEN -> stringResource(R.string.servers_error_forbidden)
    // This is the only message that takes arguments: the provider's display name and the minimum
    // version it requires.
    ServerFailure.UNSUPPORTED -> stringResource(
        R.string.servers_error_unsupported,
        provider.displayName,
        provider.minimumVersion,
    )
    ServerFailure.NOT_FOUND -> stringResource(R.string.servers_error_address)
    // These two failures share the generic message.
    ServerFailure.INCOMPLETE, ServerFailure.FAILED -> stringResource(R.string.servers_error_failed)
}
