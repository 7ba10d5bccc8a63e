/*
 * Animates the list until the given episode item sits flush with the top of the viewport.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToEpisodeListItem(
    listState: LazyListState,
    episodeListItemIndex: Int
) {
    listState.animateScrollToItem(index = episodeListItemIndex, scrollOffset = 0)
}
