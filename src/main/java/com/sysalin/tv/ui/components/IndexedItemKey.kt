/*
 * Lazy-list key function that looks up the item at an index and passes both to key.
 */
package com.sysalin.tv.ui.components

import com.sysalin.tv.ui.screens.home.ContinueWatchingItem

class IndexedItemKey(
    private val key: (Int, ContinueWatchingItem) -> Any,
    private val items: List<ContinueWatchingItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
