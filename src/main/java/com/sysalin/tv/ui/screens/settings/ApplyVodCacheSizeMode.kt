package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.VodCacheSizeMode

// autoMode is the current state; the mode is switched to the other one.
suspend fun PlaybackSettingsViewModel.applyVodCacheSizeMode(autoMode: Boolean) {
    // Passing the desired mode instead of the current one inverts the result.
    setVodCacheSizeMode(
        if (autoMode) VodCacheSizeMode.MANUAL else VodCacheSizeMode.AUTO
    )
}
