/*
 * Adapts a key function that takes both index and avatar to the index-only form, reading the
 * avatar from items.
 */
package com.sysalin.tv.ui.components

import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem

internal class AvatarPickerGridKeyLambda(
    private val items: List<AvatarCatalogItem>,
    private val key: (Int, AvatarCatalogItem) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
