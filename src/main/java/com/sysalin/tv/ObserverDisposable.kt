package com.sysalin.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Removes the observer from the lifecycle when the effect is disposed.
 */
internal class ObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Without this, the observer would keep receiving lifecycle events after the effect leaves
     * composition.
     */
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
