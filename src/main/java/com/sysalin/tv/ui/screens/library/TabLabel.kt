/*
 * Shows a tab's localized title as text inside the caller's Row; the RowScope receiver only
 * restricts where it can be called, and no row modifiers are applied.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.localizedTitle

// Single-line tab title, ellipsized when it does not fit.
@Composable
fun RowScope.TabLabel(tab: LibraryListTab) {
    Text(
        text = tab.localizedTitle(),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
