/*
 * Stores the inverse of settings.useParallelConnections, so the toggle needs a current snapshot.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleUseParallelConnections(settings: PlayerSettings) {
    setUseParallelConnections(!settings.useParallelConnections)
}
