/*
 * Builds a list item's key by passing its index and element to key.
 */
package com.sysalin.tv.ui.screens.player

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {

    override fun invoke(index: Int) = key(index, items[index])
}
