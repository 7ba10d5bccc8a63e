package com.sysalin.tv.ui.components

import com.sysalin.tv.ui.screens.home.ContinueWatchingItem

class IndexedItemContentType(
    private val items: List<ContinueWatchingItem>
) : (Int) -> Any? {
    /**
     * An out-of-range index still throws, even though the looked-up item is ignored.
     */
    override fun invoke(index: Int): Any? {
        // Only the item lookup is kept; every item shares the null content type.
        items[index]
        return null
    }
}
