/*
 * Passes count unchanged to setParallelConnectionCount, suspending until that call finishes.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.applyParallelConnectionCount(count: Int) {
    setParallelConnectionCount(count)
}
