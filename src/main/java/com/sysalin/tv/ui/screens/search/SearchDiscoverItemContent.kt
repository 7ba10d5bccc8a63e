/*
 * Renders one search result cell of a lazy grid for a given index into items, usually passed as
 * the grid's item content. For each index it picks a focus requester, works out the watched flag
 * from the item's type, wraps the callbacks, and hands all of it to GridContentCard.
 * itemFocusRequesters is a map shared with the caller, so a requester made for an index is kept
 * for as long as that map lives.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.GridContentCard
import com.sysalin.tv.ui.components.PosterCardStyle

class SearchDiscoverItemContent(
    private val items: List<MetaPreview>,
    private val effectiveShouldRestoreFocusedItem: Boolean,
    private val effectiveFocusedItemIndex: Int,
    private val restoreFocusRequester: FocusRequester,
    private val focusResults: Boolean,
    private val firstItemFocusRequester: FocusRequester,
    private val adaptiveStyle: PosterCardStyle,
    private val onItemClick: (Int, MetaPreview) -> Unit,
    private val onItemLongPress: (MetaPreview) -> Unit,
    private val onItemFocused: (Int) -> Unit,
    private val itemFocusRequesters: MutableMap<Int, FocusRequester>,
    private val watchedSeriesIds: Set<String>,
    private val watchedMovieIds: Set<String>
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val preview = items[index]
        // One requester per index, shared through itemFocusRequesters
        var requester = remember(index) {
            itemFocusRequesters.getOrPut(index) { FocusRequester() }
        }
        // The restore check comes first, so it wins: with effectiveFocusedItemIndex = 0 and
        // focusResults true, index 0 gets restoreFocusRequester. An override is not written back
        // to itemFocusRequesters.
        if (effectiveShouldRestoreFocusedItem && index == effectiveFocusedItemIndex) {
            requester = restoreFocusRequester
        } else if (focusResults && index == 0) {
            requester = firstItemFocusRequester
        }
        // Only "series" or "tv", in any letter case, count as series; any other apiType is checked
        // against watchedMovieIds.
        val isSeries = preview.apiType.equals("series", ignoreCase = true) ||
            preview.apiType.equals("tv", ignoreCase = true)
        // An id found only in the set for the other type leaves isWatched false.
        val isWatched = (if (isSeries) watchedSeriesIds else watchedMovieIds).contains(preview.id)
        // The remember keys keep each lambda's identity stable until index, preview or the
        // callback changes, so the card is not handed a new lambda on every recomposition.
        val onClick = remember(onItemClick, index, preview) { { onItemClick(index, preview) } }
        val onLongPress = remember(onItemLongPress, preview) { { onItemLongPress(preview) } }
        val onFocused = remember(onItemFocused, index) { { onItemFocused(index) } }
        // The card width comes from adaptiveStyle, and a 3 dp top padding is added in the cell.
        GridContentCard(
            preview,
            onClick,
            Modifier.padding(top = 3.dp).width(adaptiveStyle.width),
            adaptiveStyle,
            isWatched = isWatched,
            focusRequester = requester,
            onLongPress = onLongPress,
            onFocused = onFocused
        )
    }
}
