/*
 * Gives every index a null content type; an out-of-range index throws.
 */
package com.sysalin.tv.ui.screens.player

private class IndexedItemContentType(private val items: List<Any?>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
