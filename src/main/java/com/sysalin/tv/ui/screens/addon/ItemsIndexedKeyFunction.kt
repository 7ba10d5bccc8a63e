/*
 * Turns an (index, item) key function into an index-only one by reading items[index]; an
 * out-of-range index throws.
 */
package com.sysalin.tv.ui.screens.addon

class ItemsIndexedKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(index, items[index])
}
