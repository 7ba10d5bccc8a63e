/*
 * Writes each emitted transparent-letterbox Boolean into the controller's UI state through an
 * atomic copy-and-update, even when the value is unchanged.
 */
package com.sysalin.tv.ui.screens.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DeviceLocalTransparentLetterboxCollector(
    private val controller: PlayerRuntimeController
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        controller._uiState.update { it.copy(transparentLetterbox = value) }
    }
}
