package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Polling-loop fallback for requesting initial focus on the Home screen's Continue
 * row.
 *
 * The FocusRequester may not be attached to a laid-out, focusable node yet, and
 * Compose can throw in that case. We poll up to 10 times (≈500 ms total) and stop
 * at the first request that doesn't throw.
 */
suspend fun continueMenuFocusLoop(
    first: FocusRequester,
) {
    repeat(10) {
        // The return inside onSuccess exits the whole function, so the first successful request
        // ends the loop.
        runCatching { first.requestFocus() }
            .onSuccess { return }
        delay(50)
    }
}
