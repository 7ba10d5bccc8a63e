/*
 * Always passes true to setBufferEngineEnabled; nothing here turns the engine off.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.enableBufferEngine() {
    setBufferEngineEnabled(true)
}
