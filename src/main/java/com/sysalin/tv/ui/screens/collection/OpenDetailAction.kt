/*
 * Sets the shared hero backdrop to the item's backdrop, then navigates to detail with the item id,
 * API type and the tab's addon base URL.
 */
package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.screens.home.HeroBackdropState

internal class OpenDetailAction(
    private val item: MetaPreview,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val currentTab: FolderTab
) : () -> Unit {
    override fun invoke() {
        HeroBackdropState.update(item.backdropUrl)
        onNavigateToDetail(item.id, item.apiType, currentTab.catalogRow!!.addonBaseUrl)
    }
}
