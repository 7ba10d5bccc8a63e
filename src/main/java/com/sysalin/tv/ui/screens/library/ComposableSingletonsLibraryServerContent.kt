/*
 * Provides the loading and empty grid items for the library server content. Each is stored once
 * and returned unchanged by its internal getter, so callers pass the same instance on every
 * recomposition.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.EmptyScreenState
import com.sysalin.tv.ui.components.LoadingIndicator

// Shared, stateless composable lambdas used by the library server content.
internal object ComposableSingletonsLibraryServerContent {
    /**
     * The box fills the width at 260.dp with the indicator centred, the same height as the empty
     * item, so swapping one item for the other keeps the row height.
     */
    private val loadingItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height = 260.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator()
        }
    }

    /**
     * Uses the Dns icon and the library_servers_empty strings, which stringResource reads at
     * composition.
     */
    private val emptyItem: @Composable LazyGridItemScope.() -> Unit = {
        EmptyScreenState(
            title = stringResource(R.string.library_servers_empty_title),
            subtitle = stringResource(R.string.library_servers_empty_message),
            icon = Icons.Default.Dns,
            containerHeight = 260.dp
        )
    }

    internal fun getEmptyItem(): @Composable LazyGridItemScope.() -> Unit = emptyItem

    internal fun getLoadingItem(): @Composable LazyGridItemScope.() -> Unit = loadingItem
}
