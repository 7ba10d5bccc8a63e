/*
 * Maps a list index to the content type of the item at that position, using the supplied function.
 */
package com.sysalin.tv.kinohub

class VersionContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
