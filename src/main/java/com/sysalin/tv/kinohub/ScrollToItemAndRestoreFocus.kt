package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/**
 * Scrolls the list to the saved index, then requests focus on the restore target.
 *
 * Order matters: scroll first, then focus, so the target card has a chance to be
 * composed. Failures of either step are swallowed; the focus request is still
 * attempted if the scroll fails.
 */
suspend fun scrollToItemAndRestoreFocus(
    listState: LazyListState,
    targetIndex: Int,
    incomingFocusRequester: FocusRequester,
) {
    runCatching { listState.scrollToItem(targetIndex) }
    // This runs only after the suspending scroll returns. A failed scroll is caught above and does
    // not skip this request.
    runCatching { incomingFocusRequester.requestFocus() }
}
