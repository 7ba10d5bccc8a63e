/*
 * Click action that reports its tab's key to onSelect when invoked with no arguments.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.domain.model.LibraryListTab

internal class TabSelectAction(
    private val onSelect: (String) -> Unit,
    private val tab: LibraryListTab,
) : () -> Unit {
    override fun invoke() = onSelect(tab.key)
}
