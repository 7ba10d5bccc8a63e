package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates the list back to its first item, ignoring any failure.
 */
suspend fun animateListToStart(listState: LazyListState) {
    // If the animation fails, the list stays where it stopped and no error is raised.
    runCatching { listState.animateScrollToItem(0) }
}
