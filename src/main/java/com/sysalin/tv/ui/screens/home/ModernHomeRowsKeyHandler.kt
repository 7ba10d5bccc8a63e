/*
 * Filters key events for the home carousel rows while a catalog is expanded, consuming some
 * directional KeyDown events so focus cannot leave the expanded area. It returns true to mark an
 * event as handled and false to let it pass. The expanded key, active row and item index are read
 * from State on every event.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.unit.LayoutDirection
import com.sysalin.tv.ui.util.StableList

internal class ModernHomeRowsKeyHandler(
    private val carouselRows: StableList<HeroCarouselRow>,
    private val effectiveExpandEnabled: Boolean,
    private val expandedCatalogFocusKey: State<String?>,
    private val activeRowKey: State<String?>,
    private val layoutDirection: LayoutDirection,
    private val blockLeftOnFirstExpandedItem: Boolean,
    private val activeItemIndex: State<Int>
) : (KeyEvent) -> Boolean {
    // While a catalog is expanded, swallow moves past the first/last row and back-moves off the first item.
    override operator fun invoke(event: KeyEvent): Boolean {
        // Both keys are null when the row list is empty, and then the up and down checks match
        // only if the active row key is also null.
        val firstRowKey = carouselRows.list.firstOrNull()?.key
        val lastRowKey = carouselRows.list.lastOrNull()?.key
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && effectiveExpandEnabled && expandedCatalogFocusKey.value != null && activeRowKey.value == firstRowKey) {
            return true
        }
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown && effectiveExpandEnabled && expandedCatalogFocusKey.value != null && activeRowKey.value == lastRowKey) {
            return true
        }
        // In right-to-left layouts the backward direction is Right, so the blocked key flips with
        // the layout direction.
        val backKey = if (layoutDirection == LayoutDirection.Rtl) Key.DirectionRight else Key.DirectionLeft
        if (blockLeftOnFirstExpandedItem && event.type == KeyEventType.KeyDown && event.key == backKey && effectiveExpandEnabled && expandedCatalogFocusKey.value != null && activeItemIndex.value == 0) {
            return true
        }
        return false
    }
}
