/*
 * Keeps the catalog order screen's fixed list items and reorder icons as single lambdas in an
 * object, so each is created once and reused across recompositions. The two LazyItemScope items
 * cover the loading and empty states, and the arrow pair is declared separately from the addon
 * manager's identical icons.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.theme.SysalinTheme

/** Shared composable lambdas used by the catalog order screen. */
object ComposableSingletonsCatalogOrderScreen {
    /**
     * Full-width box with vertical padding centers the indicator horizontally within the list
     * instead of leaving it at the item's start.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit =
        { Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = SysalinTheme.spacing.xl),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator()
        } }

    /**
     * Empty state; sized by its text, with no padding.
     */
    internal val emptyCatalogsText: @Composable LazyItemScope.() -> Unit = { Text(
        text = stringResource(R.string.catalog_order_empty),
        color = SysalinTheme.colors.textSecondary,
        style = MaterialTheme.typography.bodyLarge
    ) }

    /**
     * Icons only, so resource descriptions are supplied for accessibility; the RowScope receiver
     * fits a button content slot.
     */
    internal val moveUpIcon: @Composable RowScope.() -> Unit =
        { Icon(
                imageVector = Icons.Default.ArrowUpward,
                contentDescription = stringResource(R.string.cd_move_up)
    ) }

    internal val moveDownIcon: @Composable RowScope.() -> Unit =
        { Icon(
                imageVector = Icons.Default.ArrowDownward,
                contentDescription = stringResource(R.string.cd_move_down)
    ) }
}
