/*
 * On long press, records the item's key as last focused, then passes the item and its tab's addon
 * base URL to the long-press callback.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.MetaPreview

internal class LongPressAction(
    private val item: MetaPreview,
    private val currentTab: FolderTab,
    private val itemKey: String,
    private val lastFocusedItemKey: MutableState<String?>,
    private val onItemLongPress: (MetaPreview, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        lastFocusedItemKey.value = itemKey
        onItemLongPress(item, currentTab.catalogRow!!.addonBaseUrl)
    }
}
