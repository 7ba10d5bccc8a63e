/*
 * Adds one CatalogChip per catalog to a lazy list. Each chip is marked selected when its key is in
 * the state's hero catalog keys, and gets a callback that sends a toggle event for that key. Only
 * the chip at index 0 carries the focus requester, so callers can move focus to the start of the
 * list.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal fun androidx.compose.foundation.lazy.LazyListScope.heroCatalogItem(
    items: List<com.sysalin.tv.ui.screens.settings.CatalogInfo>,
    uiState: com.sysalin.tv.ui.screens.settings.LayoutSettingsUiState,
    onEvent: (LayoutSettingsEvent) -> Unit,
    firstHeroCatalogFocusRequester: FocusRequester,
) {
        itemsIndexed(items) { index, catalog ->
            val isSelected = catalog.key in uiState.heroCatalogKeys
            
            // Remembered per event handler and catalog, so recomposition reuses the same lambda
            // instead of building a new one each time.
            val onToggle = androidx.compose.runtime.remember(onEvent, catalog) {
                { onEvent(LayoutSettingsEvent.ToggleHeroCatalog(catalog.key)) }
            }
            
            CatalogChip(
                catalog = catalog,
                isSelected = isSelected,
                onToggle = onToggle,
                modifier = Modifier.then(
                    if (index == 0) Modifier.focusRequester(firstHeroCatalogFocusRequester) else Modifier
                ),
            )
        }
}
