/*
 * Flips the on-screen clock flag by passing the negation of the snapshot's osdClockEnabled value
 * to its setter.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleOsdClock(settings: PlayerSettings) {
                                                    setOsdClockEnabled(!settings.osdClockEnabled)
                                                }
