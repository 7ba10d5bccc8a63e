/*
 * Flips the parental guide flag, writing the inverse of parentalGuideEnabled read from the passed
 * settings object.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleParentalGuide(settings: PlayerSettings) {
                                                    setParentalGuideEnabled(!settings.parentalGuideEnabled)
                                                }
