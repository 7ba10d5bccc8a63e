package com.sysalin.tv.ui.screens.addon

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestInputBarFocus(
    pendingFocusRestore: MutableState<AddonManagerFocusTarget?>,
    surfaceFocusRequester: FocusRequester
) {
    // Wait two frames so the layout settles before moving focus
    repeat(2) { withFrameNanos { } }
    // A queued focus restore takes priority over focusing the input bar.
    if (pendingFocusRestore.value == null) {
        // requestFocus throws when the requester is not attached, so failure is ignored.
        runCatching { surfaceFocusRequester.requestFocus() }
    }
}
