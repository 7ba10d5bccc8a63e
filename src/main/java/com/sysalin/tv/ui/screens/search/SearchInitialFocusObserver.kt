package com.sysalin.tv.ui.screens.search

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

suspend fun searchInitialFocusObserver(
    latestInitialFocusRequester: State<FocusRequester>
) {
    // Let two frames pass before requesting the initial focus.
    repeat(2) { withFrameNanos { } }
    // The requester is read only after the wait, so one swapped in during those frames is used.
    runCatching { latestInitialFocusRequester.value.requestFocus() }
}
