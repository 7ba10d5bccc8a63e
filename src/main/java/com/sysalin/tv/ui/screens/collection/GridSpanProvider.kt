/*
 * Adapts a per-item span lambda to an index-only span function by looking up each index's item in
 * the list.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class GridSpanProvider(
    private val items: List<Any?>,
    private val span: LazyGridItemSpanScope.(index: Int, item: Any?) -> GridItemSpan
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // Throws IndexOutOfBoundsException if the index is outside items.
        return scope.span(index, items[index])
    }
}
