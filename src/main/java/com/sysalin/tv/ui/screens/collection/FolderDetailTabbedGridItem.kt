package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.GridContentCard
import com.sysalin.tv.ui.components.PosterCardStyle

/**
 * Grid cell content for a folder tab. Focus requesters are cached per item id and index.
 */
class FolderDetailTabbedGridItem(
    private val items: List<MetaPreview>,
    private val itemFocusRequesters: MutableMap<String, FocusRequester>,
    private val isItemWatched: (MetaPreview) -> Boolean,
    private val onNavigateToDetail: (String, String, String?) -> Unit,
    private val currentTab: FolderTab,
    private val posterCardStyle: PosterCardStyle,
    private val lastFocusedItemKey: MutableState<String?>,
    private val onItemLongPress: (MetaPreview, String) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    /**
     * Called by the lazy grid for each cell; index must lie within items, otherwise items[index]
     * throws.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Pairing the id with the index keeps keys distinct when the same id appears twice in the
        // list, for example "x_0" and "x_3".
        val focusKey = "${item.id}_$index"
        // getOrPut makes a requester only the first time a key is seen and reuses it on later
        // recompositions, so the shared map holds one requester per key and grows with each new
        // key.
        val focusRequester = itemFocusRequesters.getOrPut(focusKey) { FocusRequester() }
        val itemIsWatched = isItemWatched(item)
        // remember rebuilds the click action only when the item, callback or tab changes, so
        // recompositions otherwise pass the same object to the card.
        val onClick = remember(item, onNavigateToDetail, currentTab) {
            OpenDetailAction(item, onNavigateToDetail, currentTab)
        }
        val cardStyle = posterCardStyle
        // Keyed on focusKey, so the same item at a new index gets a fresh action.
        val onLongPress = remember(lastFocusedItemKey, focusKey, onItemLongPress, item, currentTab) {
            LongPressAction(item, currentTab, focusKey, lastFocusedItemKey, onItemLongPress)
        }
        val onFocus = remember(lastFocusedItemKey, focusKey) {
            FocusKeyAction(focusKey, lastFocusedItemKey)
        }

        // Long press is enabled for every cell in this grid.
        GridContentCard(
            item = item,
            onClick = onClick,
            posterCardStyle = cardStyle,
            isWatched = itemIsWatched,
            focusRequester = focusRequester,
            onLongPress = onLongPress,
            enableLongPress = true,
            onFocused = onFocus,
        )
    }
}
