/*
 * Effect cleanup that tells the view model to stop QR mode when the effect is disposed.
 */
package com.sysalin.tv.ui.screens.addon

class StopQrModeOnDispose(
    private val viewModel: AddonManagerViewModel,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        viewModel.stopQrMode()
    }
}
