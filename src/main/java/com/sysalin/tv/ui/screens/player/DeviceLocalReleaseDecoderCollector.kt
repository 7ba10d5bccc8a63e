/*
 * Copies each emitted Boolean into the controller's releaseDecoderOnBackground field, replacing
 * the previous value without comparing it.
 */
package com.sysalin.tv.ui.screens.player

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceLocalReleaseDecoderCollector(
    private val controller: PlayerRuntimeController
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        controller.releaseDecoderOnBackground = value
    }
}
