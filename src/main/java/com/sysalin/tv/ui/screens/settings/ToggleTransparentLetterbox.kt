/*
 * Inverts transparent letterbox from a caller-supplied Boolean, not a PlayerSettings snapshot.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.toggleTransparentLetterbox(current: Boolean) {
    setTransparentLetterbox(
        !current,
    )
}
