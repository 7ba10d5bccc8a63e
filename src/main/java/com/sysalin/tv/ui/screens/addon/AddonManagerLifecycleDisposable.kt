/*
 * Effect cleanup that removes the lifecycle observer from its owner, so it gets no events after
 * disposal.
 */
package com.sysalin.tv.ui.screens.addon

class AddonManagerLifecycleDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
