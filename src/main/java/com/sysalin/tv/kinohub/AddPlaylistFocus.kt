/*
 * Waits 100 ms, then asks the given input to take focus; any exception from that request is
 * swallowed.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestInputFocusAfterDelay(input: FocusRequester) {
    runCatching {
        delay(100)
        input.requestFocus()
    }
}
