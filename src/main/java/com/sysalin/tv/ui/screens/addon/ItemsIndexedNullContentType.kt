package com.sysalin.tv.ui.screens.addon

/**
 * An out-of-range index still throws, although the result is always null.
 */
class ItemsIndexedNullContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Reads the item at the index but never reports a content type.
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
