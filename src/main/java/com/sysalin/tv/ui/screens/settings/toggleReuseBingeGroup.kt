/*
 * Shows a switch row for reusing the last binge group when a title is played again. Each toggle
 * goes through onUpdate and stores the inverse of the shown value on the view model.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings

private suspend fun PlaybackSettingsViewModel.toggleReuseBingeGroup(settings: PlayerSettings) {
    setStreamAutoPlayReuseBingeGroup(!settings.streamAutoPlayReuseBingeGroup)
}

/** Any title started again prefers the binge group it last played from. */
@Composable
internal fun ReuseBingeGroupRow(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    // checked and the toggle read the same field, so the switch flips what it displays.
    SettingsToggleRow(
        title = stringResource(R.string.playback_reuse_binge_group),
        subtitle = stringResource(R.string.playback_reuse_binge_group_sub),
        checked = settings.streamAutoPlayReuseBingeGroup,
        onToggle = { onUpdate { toggleReuseBingeGroup(settings) } },
    )
}
