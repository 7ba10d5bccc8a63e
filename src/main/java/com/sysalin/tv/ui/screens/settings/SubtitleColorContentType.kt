/*
 * Gives every index a null content type after first reading that list item.
 */
package com.sysalin.tv.ui.screens.settings

class SubtitleColorContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
