/*
 * Builds each list key by passing the index and the item at that index to the given function.
 */
package com.sysalin.tv.kinohub

internal class ItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
