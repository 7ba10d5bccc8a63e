package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

/**
 * The toggle follows the supplied snapshot; a stale snapshot can undo another change.
 */
private suspend fun PlaybackSettingsViewModel.toggleReuseBingeGroup(settings: PlayerSettings) {
    setStreamAutoPlayReuseBingeGroup(!settings.streamAutoPlayReuseBingeGroup)
}
