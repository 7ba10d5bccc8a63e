package com.sysalin.tv.ui.components

import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem

/**
 * Every item reports a null content type, so all items share one type.
 */
internal class AvatarPickerGridContentTypeLambda(
    private val items: List<AvatarCatalogItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup only keeps the index check
        items[index]
        return null
    }
}
