package com.sysalin.tv.ui.screens.collection

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// Retries the focus request once per frame, up to six times, until it succeeds.
internal suspend fun requestFocusLoop(requester: FocusRequester) {
    repeat(6) {
        // A thrown exception counts as a failed attempt, and the next frame gets another try.
        val focused = runCatching {
            requester.requestFocus()
            true
        }.getOrDefault(false)
        if (focused) return
        withFrameNanos { }
    }
}
