package com.sysalin.tv.ui.screens.settings

/** Resolves the key for the list item at a given index. */
internal class IndexedItemKeyAlt<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * index must be within items; otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
