/*
 * Flips the ExoPlayer chapters flag by storing the opposite of the passed settings' current
 * exoChaptersEnabled value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleExoChapters(settings: PlayerSettings) {
                                                    setExoChaptersEnabled(!settings.exoChaptersEnabled)
                                                }
