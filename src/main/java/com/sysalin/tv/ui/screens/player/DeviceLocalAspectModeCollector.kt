/*
 * Applies each aspect mode emitted from device-local preferences to the player's UI state.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DeviceLocalAspectModeCollector(
    private val controller: PlayerRuntimeController
) : FlowCollector<AspectMode> {
    override suspend fun emit(value: AspectMode) {
        val previous = controller._uiState.value.aspectMode
        // Skipping equal values avoids a redundant state update and log line when the stored mode
        // already matches the current one.
        if (previous != value) {
            Log.d("PlayerViewModel", "Aspect mode restored from device-local prefs: $previous -> $value")
            controller._uiState.update { it.copy(aspectMode = value) }
        }
    }
}
