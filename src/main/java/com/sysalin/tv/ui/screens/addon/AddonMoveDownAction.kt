/*
 * Click handler that asks the view model to move an addon down, then scrolls the addon's row back
 * into view.
 */
package com.sysalin.tv.ui.screens.addon

import com.sysalin.tv.domain.model.Addon
import kotlinx.coroutines.launch

class AddonMoveDownAction(
    private val viewModel: AddonManagerViewModel,
    private val addon: Addon,
    private val addonListScope: kotlinx.coroutines.CoroutineScope,
    private val bringIntoViewRequester: androidx.compose.foundation.relocation.BringIntoViewRequester,
) : () -> Unit {
    override fun invoke() {
        viewModel.moveAddonDown(addon.baseUrl)
        // The reveal runs in its own coroutine so the handler returns without waiting out the
        // reveal delay.
        addonListScope.launch {
            revealAfterMoveDown(bringIntoViewRequester)
        }
    }
}
