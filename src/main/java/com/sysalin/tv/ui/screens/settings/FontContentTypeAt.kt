/*
 * Turns a per-item content type function into an index lookup over items; an out-of-range index
 * throws from the list access.
 */
package com.sysalin.tv.ui.screens.settings

class FontContentTypeAt<T> : Function1<Int, Any?> {
    val items: List<T>

    constructor(contentType: Function1<T, Any?>, items: List<T>) {
        this.contentType = contentType
        this.items = items
    }

    val contentType: Function1<T, Any?>

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
