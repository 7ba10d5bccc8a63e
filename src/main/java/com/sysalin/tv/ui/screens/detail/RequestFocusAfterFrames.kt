package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Waits [frames] frames, so freshly composed content has attached the requester, then asks for
 * focus, trying once more on each of the next frames up to [frames] + 3 frames in all. True once
 * focus was granted; a requester that is never attached gives false instead of throwing.
 */
suspend fun FocusRequester.requestFocusAfterFrames(frames: Int = 2): Boolean {
    repeat(frames.coerceAtLeast(0)) { withFrameNanos { } }
    repeat(3) {
        if (runCatching { requestFocus() }.getOrDefault(false)) return true
        withFrameNanos { }
    }
    return false
}
