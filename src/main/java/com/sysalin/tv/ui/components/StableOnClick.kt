/*
 * Zero-argument click handler bound to one item, which it passes to onItemClick when invoked.
 */
package com.sysalin.tv.ui.components

import com.sysalin.tv.ui.screens.home.ContinueWatchingItem

internal class StableOnClick(
    private val onItemClick: (ContinueWatchingItem) -> Unit,
    private val progress: ContinueWatchingItem
) : () -> Unit {
    override fun invoke() = onItemClick(progress)
}
