/*
 * Long-press handler bound to one item. Invoking it writes that item into the shared optionsItem
 * state, where other code can read it.
 */
package com.sysalin.tv.ui.components

import androidx.compose.runtime.MutableState

import com.sysalin.tv.ui.screens.home.ContinueWatchingItem

internal class StableOnLongPress(
    private val progress: ContinueWatchingItem,
    private val optionsItem: MutableState<ContinueWatchingItem?>
) : () -> Unit {
    override fun invoke() {
        optionsItem.value = progress
    }
}
