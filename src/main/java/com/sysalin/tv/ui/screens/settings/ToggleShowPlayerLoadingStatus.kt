/*
 * Flips whether the player shows loading status, writing the negation of showPlayerLoadingStatus
 * from the passed settings snapshot.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleShowPlayerLoadingStatus(settings: PlayerSettings) {
                                                    setShowPlayerLoadingStatus(!settings.showPlayerLoadingStatus)
                                                }
