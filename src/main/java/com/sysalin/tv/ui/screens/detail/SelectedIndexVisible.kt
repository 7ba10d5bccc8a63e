/*
 * Checks whether the item at selectedIndex is currently laid out visibly.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListLayoutInfo

internal fun selectedIndexVisible(info: LazyListLayoutInfo, selectedIndex: Int) =

    info.visibleItemsInfo.any { it.index == selectedIndex }
