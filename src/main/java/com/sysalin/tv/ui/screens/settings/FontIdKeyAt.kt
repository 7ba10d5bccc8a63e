package com.sysalin.tv.ui.screens.settings

// Maps a list index to the key of the item at that index.
class FontIdKeyAt<T> : Function1<Int, Any> {
    val items: List<T>

    constructor(key: Function1<T, Any>, items: List<T>) {
        this.key = key
        this.items = items
    }

    val key: Function1<T, Any>

    /**
     * An index outside items throws IndexOutOfBoundsException rather than returning a key.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
