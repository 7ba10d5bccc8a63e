/*
 * When invoked, stores this item's key in shared state as the last-focused item key.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.runtime.MutableState

internal class FocusKeyAction(
    private val itemKey: String,
    private val lastFocusedItemKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        lastFocusedItemKey.value = itemKey
    }
}
