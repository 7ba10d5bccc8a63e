/*
 * Flips the pause overlay flag by storing the opposite of the snapshot's current
 * pauseOverlayEnabled value through its setter.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.togglePauseOverlay(settings: PlayerSettings) {
                                                    setPauseOverlayEnabled(!settings.pauseOverlayEnabled)
                                                }
