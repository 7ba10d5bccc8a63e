/*
 * Maps a list index to the key of the item at that position, using the supplied function.
 */
package com.sysalin.tv.kinohub

class VersionKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
