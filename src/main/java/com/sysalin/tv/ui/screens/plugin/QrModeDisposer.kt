/*
 * Calls viewModel.stopQrMode whenever the disposable effect that returned this result is disposed.
 */
package com.sysalin.tv.ui.screens.plugin

import androidx.compose.runtime.DisposableEffectResult

class QrModeDisposer(
    private val viewModel: PluginViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopQrMode()
    }
}
