/*
 * Forwards kb unchanged to setParallelChunkSizeKb, suspending until that call returns.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.applyParallelChunkSizeKb(kb: Int) {
    setParallelChunkSizeKb(kb)
}
