/*
 * Reports whether a lazy list has laid out any visible item.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListLayoutInfo

internal fun hasVisibleItems(info: LazyListLayoutInfo): Boolean = info.visibleItemsInfo.isNotEmpty()
