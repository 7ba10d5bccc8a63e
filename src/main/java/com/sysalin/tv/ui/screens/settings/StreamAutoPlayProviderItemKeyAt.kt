/*
 * Adapts a per-item key function to an index lookup over the string list.
 */
package com.sysalin.tv.ui.screens.settings

class StreamAutoPlayProviderItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
