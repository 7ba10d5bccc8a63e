/*
 * Requests focus once the UI settles, and clears the pending restore target only if that request
 * succeeded.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun addonManagerFocusRestore(
    focusRequester: FocusRequester,
    pendingFocusRestore: MutableState<AddonManagerFocusTarget?>,
) {
    // Two frames pass first so the target can be laid out before focus is requested.
    repeat(2) { withFrameNanos { } }

    val restored = focusRequester.requestFocus()
    // On failure the pending target stays set, so a later call can try again.
    if (restored) {
        pendingFocusRestore.value = null
    }
}
