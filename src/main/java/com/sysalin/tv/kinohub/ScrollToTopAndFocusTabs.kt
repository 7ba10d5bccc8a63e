package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun scrollToTopAndFocusTabs(
    listState: LazyListState,
    requesters: HashMap<String, FocusRequester>,
) {
    // An instant jump, not animated; a failed scroll still lets the focus attempts run.
    runCatching { listState.scrollToItem(0) }
    // Up to 10 focus attempts, each failed one followed by a 30 ms delay.
    repeat(10) {
        val requested = runCatching {
            requesters.requester("tabs:selected").requestFocus()
        }.isSuccess
        if (requested) return
        // This wait also follows the tenth failure, so the worst case is ten waits of 30 ms.
        delay(30L)
    }
}
