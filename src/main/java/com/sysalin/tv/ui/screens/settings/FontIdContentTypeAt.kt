package com.sysalin.tv.ui.screens.settings

// Maps a list index to the content type of the item at that index.
class FontIdContentTypeAt<T> : Function1<Int, Any?> {
    val items: List<T>

    constructor(contentType: Function1<T, Any?>, items: List<T>) {
        this.contentType = contentType
        this.items = items
    }

    val contentType: Function1<T, Any?>

    /**
     * An index outside items throws IndexOutOfBoundsException. The content type returned may be
     * null.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
