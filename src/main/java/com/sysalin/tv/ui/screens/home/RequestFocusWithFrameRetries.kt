/*
 * Tries up to six times to enter focus through the requester. A thrown exception counts as a
 * failed try, and the code waits one frame before retrying.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFocusWithFrameRetries(requester: FocusRequester) {
    repeat(6) {
        val focused = runCatching {
            requester.requestFocus(FocusDirection.Enter)
        }.getOrDefault(false)
        if (focused) return
        withFrameNanos { }
    }
}
