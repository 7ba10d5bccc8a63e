/*
 * Renders the update settings as one column of rows: a channel picker, toggles for the update
 * banner, install optimization and auto-install, and a manual update check. Every displayed value
 * is read from the view model's uiState, and each toggle sends the opposite of the current value
 * back through a setter, so a row changes only after uiState emits again. Rows whose support flag
 * is false are left out entirely. The dialog's open state is the only state kept locally.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.updater.UpdateChannel
import com.sysalin.tv.updater.UpdateViewModel

@Composable
fun UpdateChannelSettings(
    requester: FocusRequester?,
    modifier: Modifier = Modifier
) {
    // The cast needs the composition's context to be the ComponentActivity itself; any other
    // context, such as a wrapper, makes this line throw ClassCastException.
    val activity = LocalContext.current as ComponentActivity
    // Passing the activity as the owner scopes the view model to the activity instead of the
    // navigation entry, so other callers scoped the same way get this instance and its state
    // outlives the screen.
    val updateViewModel: UpdateViewModel = hiltViewModel(activity)
    val uiState by updateViewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the dialog open across configuration changes and saved-state
    // restoration.
    var showChannelDialog by rememberSaveable { mutableStateOf(false) }

    // The when is exhaustive over the two channels, so a new UpdateChannel value needs a branch
    // here and a matching option in the dialog below.
    val channelValueText = when (uiState.updateChannel) {
        UpdateChannel.STABLE -> stringResource(R.string.update_channel_stable)
        UpdateChannel.BETA -> stringResource(R.string.update_channel_beta)
    }

    // Only this first row gets the caller's modifier and optional focus requester, which lets a
    // caller move focus to the top of the section.
    SettingsActionRow(
        title = stringResource(R.string.about_update_channel_title),
        subtitle = stringResource(R.string.about_update_channel_subtitle),
        value = channelValueText,
        onClick = { showChannelDialog = true },
        modifier = modifier.then(
            if (requester != null) Modifier.focusRequester(requester) else Modifier
        )
    )

    // The lambda reads uiState when clicked, so with the banner enabled a click calls
    // setUpdateBannerEnabled(false).
    SettingsToggleRow(
        title = stringResource(R.string.about_update_banner_title),
        subtitle = stringResource(R.string.about_update_banner_subtitle),
        checked = uiState.updateBannerEnabled,
        onToggle = { updateViewModel.setUpdateBannerEnabled(!uiState.updateBannerEnabled) }
    )

    if (uiState.optimizeDuringInstallSupported) {
        SettingsToggleRow(
            title = stringResource(R.string.about_update_optimize_install_title),
            subtitle = stringResource(R.string.about_update_optimize_install_subtitle),
            checked = uiState.optimizeDuringInstall,
            onToggle = { updateViewModel.setOptimizeDuringInstall(!uiState.optimizeDuringInstall) }
        )
    }

    if (uiState.autoInstallSupported) {
        SettingsToggleRow(
            title = stringResource(R.string.about_update_auto_install_title),
            subtitle = stringResource(R.string.about_update_auto_install_subtitle),
            checked = uiState.autoInstallEnabled,
            onToggle = { updateViewModel.setAutoInstallEnabled(!uiState.autoInstallEnabled) }
        )

        // The notice toggle shows only while auto-install is both supported and enabled. Turning
        // auto-install off hides the row but makes no call that changes the notice setting.
        if (uiState.autoInstallEnabled) {
            SettingsToggleRow(
                title = stringResource(R.string.about_update_auto_install_notice_title),
                subtitle = stringResource(R.string.about_update_auto_install_notice_subtitle),
                checked = uiState.autoInstallNoticeEnabled,
                onToggle = { updateViewModel.setAutoInstallNoticeEnabled(!uiState.autoInstallNoticeEnabled) }
            )
        }
    }

    // This row passes force and manual as true, and checkForUpdates decides what those flags do.
    SettingsActionRow(
        title = stringResource(R.string.about_check_updates),
        subtitle = stringResource(R.string.about_check_updates_subtitle),
        leadingIcon = Icons.AutoMirrored.Filled.OpenInNew,
        onClick = { updateViewModel.checkForUpdates(force = true, manual = true) }
    )

    if (showChannelDialog) {
        // The highlighted option follows uiState.updateChannel, so it shows the stored channel.
        // Choosing an option saves it and closes the dialog, while dismissing closes it without
        // saving.
        SettingsSingleChoiceDialog(
            title = stringResource(R.string.about_update_channel_title),
            subtitle = stringResource(R.string.update_channel_dialog_subtitle),
            selectedValue = uiState.updateChannel,
            options = listOf(
                SettingsPickerOption(
                    value = UpdateChannel.STABLE,
                    label = stringResource(R.string.update_channel_stable),
                    description = stringResource(R.string.update_channel_stable_description)
                ),
                SettingsPickerOption(
                    value = UpdateChannel.BETA,
                    label = stringResource(R.string.update_channel_beta),
                    description = stringResource(R.string.update_channel_beta_description)
                )
            ),
            onSelect = { channel ->
                updateViewModel.setUpdateChannel(channel)
                showChannelDialog = false
            },
            onDismiss = { showChannelDialog = false },
            maxWidth = 500.dp,
            maxHeight = 320.dp
        )
    }
}
