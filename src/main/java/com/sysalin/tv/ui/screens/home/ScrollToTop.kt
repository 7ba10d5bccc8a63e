/*
 * Jumps the given list, if there is one, to its first item with zero offset.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(listState: LazyListState?) {
    listState?.scrollToItem(index = 0, scrollOffset = 0)
}
