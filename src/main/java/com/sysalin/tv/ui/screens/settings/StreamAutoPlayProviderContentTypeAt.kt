/*
 * Adapts a per-item content-type function to an index lookup over the string list.
 */
package com.sysalin.tv.ui.screens.settings

class StreamAutoPlayProviderContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
