/*
 * Forwards the chosen decoder priority number unchanged to the view model's setter.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun audioSettingsDecoderPriority(model: PlaybackSettingsViewModel, priority: Int) {
    model.setDecoderPriority(priority)
}
