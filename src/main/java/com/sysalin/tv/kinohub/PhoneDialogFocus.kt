/*
 * Tries up to ten times, 50 ms apart, to focus the close button, and stops at the first success.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestCloseFocusWithRetries(closeButton: FocusRequester) {
    repeat(10) {
        if (runCatching { closeButton.requestFocus() }.isSuccess) return
        delay(50)
    }
}
