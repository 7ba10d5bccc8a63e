package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * KinoHub — anchor a D-pad landing on whatever FocusRequester is passed.
 *
 * `requestFocus()` may fail while the requester is not yet attached to the
 * composition, so it is retried 10 × 50ms (~500ms total budget), stopping at
 * the first successful call.
 */
internal suspend fun requestFocusWithRetry(requester: FocusRequester) {
    // After ten failed attempts the function returns without focus and without throwing.
    repeat(10) {
        // runCatching turns an exception from a not-yet-attached requester into another attempt
        // instead of a crash.
        val ok = runCatching { requester.requestFocus() }.isSuccess
        if (ok) return
        delay(50)
    }
}
