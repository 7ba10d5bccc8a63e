/*
 * Flips the chapter title flag, writing the negation of the value read from the passed settings
 * snapshot.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleChapterTitle(settings: PlayerSettings) {
                                                    setChapterTitleEnabled(!settings.chapterTitleEnabled)
                                                }
