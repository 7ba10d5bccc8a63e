/*
 * Content-type lambda for a lazy list that returns null for every index.
 */
package com.sysalin.tv.kinohub

internal class ItemContentTypeFunction(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
