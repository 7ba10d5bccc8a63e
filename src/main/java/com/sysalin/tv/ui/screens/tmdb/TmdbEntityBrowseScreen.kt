/*
 * Shows a titled grid of TMDB titles as buttons and asks the view model for the next page when one
 * of the last six items is composed. The screen wires back handling, state and navigation; the
 * content function only draws the state and reports events, so it works without a view model.
 */
package com.sysalin.tv.ui.screens.tmdb

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme

/** A TMDB genre or company page: its titles in a grid, paged in as focus nears the end. */
@Composable
fun TmdbEntityBrowseScreen(
    onBackPress: () -> Unit,
    onNavigateToDetail: (id: String, type: String) -> Unit,
    viewModel: TmdbEntityBrowseViewModel = hiltViewModel(),
) {
    BackHandler(onBack = onBackPress)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Only the item's id and apiType go to the detail route.
    TmdbEntityBrowseContent(uiState, onLoadMore = viewModel::loadNextPage, onItemClick = { onNavigateToDetail(it.id, it.apiType) })
}

@Composable
fun TmdbEntityBrowseContent(uiState: TmdbEntityBrowseUiState, onLoadMore: () -> Unit, onItemClick: (MetaPreview) -> Unit) {
    val spacing = SysalinTheme.spacing
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = spacing.xxxl, vertical = spacing.xl)) {
        Text(text = uiState.title, style = MaterialTheme.typography.headlineLarge, color = SysalinTheme.colors.textPrimary)
        uiState.error?.let { Text(text = it, color = SysalinTheme.colors.textSecondary) }
        // As many 160 dp columns as fit the width; each button has the same fixed width.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing.md),
            verticalArrangement = Arrangement.spacedBy(spacing.md),
        ) {
            // Items are keyed by id, so ids must be unique across all loaded pages. Any of the
            // last six items starts an effect keyed on the list size. With 40 items, indices 34 to
            // 39 each call onLoadMore when composed, so it can be called several times for the
            // same size. A new page changes the size, and the next six items can then trigger
            // again.
            itemsIndexed(uiState.items, key = { _, item -> item.id }) { index, item ->
                if (index >= uiState.items.size - 6) LaunchedEffect(uiState.items.size) { onLoadMore() }
                Button(onClick = { onItemClick(item) }, modifier = Modifier.width(160.dp)) {
                    // Long names are cut to two lines with an ellipsis.
                    Text(text = item.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
