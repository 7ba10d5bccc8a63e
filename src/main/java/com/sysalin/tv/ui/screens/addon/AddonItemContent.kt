/*
 * Builds one addon list row: for an index it looks up the addon and renders an AddonCard whose
 * reorder and enable callbacks call the view model with that addon's base URL. After a move it
 * launches a bring-into-view request on the given scope, and delete only stores the URL in the
 * shared pending-deletion state.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.Addon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddonItemContent(
    private val items: List<Addon>,
    private val viewModel: AddonManagerViewModel,
    private val addonListScope: CoroutineScope,
    private val isEssential: Boolean,
    private val firstAddonToggleFocusRequester: FocusRequester,
    private val uiState: State<AddonManagerUiState>,
    private val addonUrlPendingDeletion: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if the list asks for an index past the end of items.
        val addon = items[index]
        // Remembered so the modifier and both move callbacks share one requester across
        // recompositions.
        val itemRequester = remember { BringIntoViewRequester() }
        // With three installed addons, index 0 passes false and true for the two move flags and
        // index 2 passes true and false. Only index 0 also gets the toggle focus requester.
        AddonCard(
            Modifier.bringIntoViewRequester(itemRequester),
            addon,
            index > 0,
            index < uiState.value.installedAddons.lastIndex,
            {
                viewModel.moveAddonUp(addon.baseUrl)
                // Keep the moved card visible in the list
                addonListScope.launch { itemRequester.bringIntoView() }
            },
            {
                viewModel.moveAddonDown(addon.baseUrl)
                addonListScope.launch { itemRequester.bringIntoView() }
            },
            {
                // Remember which addon awaits delete confirmation
                addonUrlPendingDeletion.value = addon.baseUrl
            },
            { enabled: Boolean ->
                viewModel.setAddonEnabled(addon.baseUrl, enabled)
            },
            viewModel.isReadOnly,
            !isEssential,
            if (index == 0) firstAddonToggleFocusRequester else null
        )
    }
}
