/*
 * Callable wrapper that passes each continue-watching item straight to the supplied options
 * callback.
 */
package com.sysalin.tv.ui.screens.home

internal class StableContinueWatchingOptionsHandler(
    private val onContinueWatchingOptions: (ContinueWatchingItem) -> Unit
) : (ContinueWatchingItem) -> Unit {
    override operator fun invoke(item: ContinueWatchingItem) {
        onContinueWatchingOptions(item)
    }
}
