package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

private suspend fun scrollAndFocusFirstCatalog(listState: LazyListState, requesters: HashMap<String, FocusRequester>) {
    // Retry focusing the first catalog until its requester is attached.
    runCatching { listState.animateScrollToItem(4) }
    // The first attempt runs at once and each failure waits 50 ms, so giving up takes about 500 ms
    // and raises no error.
    repeat(10) {
        val ok = runCatching { requesters.requester("catalog:first").requestFocus() }
        if (ok.isSuccess) return
        kotlinx.coroutines.delay(50L)
    }
}
