/*
 * Inverts the post-play recommendations flag read from the caller's settings snapshot and stores
 * it.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.togglePostPlayRecommendationsEnabled(settings: PlayerSettings) { setPostPlayRecommendationsEnabled(!settings.postPlayRecommendationsEnabled) }
