/*
 * Disposing this effect stops the given server and does nothing when it is null.
 */
package com.sysalin.tv.kinohub

import androidx.compose.runtime.DisposableEffectResult

internal class PhoneDialogServerDisposable(
    private val server: KinoHubLiveServer?
) : DisposableEffectResult {
    override fun dispose() {
        server?.stop()
    }
}
