/*
 * Adapts a span function that also receives the avatar to the scope-and-index form, so cells can
 * be sized by their avatar.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan

import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem

internal class AvatarPickerGridSpanLambda(
    private val items: List<AvatarCatalogItem>,
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, AvatarCatalogItem) -> GridItemSpan,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws here.
        return span(scope, index, items[index])
    }
}
