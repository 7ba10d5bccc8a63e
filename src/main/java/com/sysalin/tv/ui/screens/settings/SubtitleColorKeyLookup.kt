/*
 * Turns an (index, item) key function into an index-only one by looking up the item at that index.
 */
package com.sysalin.tv.ui.screens.settings

class SubtitleColorKeyLookup(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
