/*
 * Turns a key function of index and row into a lookup by index alone; an out-of-range index
 * throws.
 */
package com.sysalin.tv.ui.screens.home

internal class ClassicHomeItemKeyProvider(
    private val key: (index: Int, item: HomeRow) -> Any,
    private val items: List<HomeRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
