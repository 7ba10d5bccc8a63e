/*
 * Scrolls the list back to its first item with animation, swallowing any exception.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListToTop(listState: LazyListState) {
    runCatching { listState.animateScrollToItem(0) }
}
