/*
 * Flips the loading overlay flag, storing the inverse of loadingOverlayEnabled as read from the
 * given settings snapshot.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleLoadingOverlay(settings: PlayerSettings) {
                                                    setLoadingOverlayEnabled(!settings.loadingOverlayEnabled)
                                                }
