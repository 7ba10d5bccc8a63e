/*
 * Turns one media server's shelves into full-width lazy-grid items: a loading placeholder while
 * the list is unknown, an empty-server placeholder when it has no shelves, and otherwise one item
 * per shelf. A shelf with items becomes a poster row, and a shelf that only has a failure becomes
 * an error state. Focus arrives as a forced target and a per-shelf remembered index, and leaves
 * through onItemFocused tagged with the shelf key. Rows are widened past the grid padding by a
 * layout modifier that measures wider but reports the original width.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.sysalin.tv.R
import com.sysalin.tv.data.mediaserver.messageRes
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.CatalogRowSection
import com.sysalin.tv.ui.components.EmptyScreenState
import com.sysalin.tv.ui.components.PosterCardStyle

/**
 * The full-bleed shelf rows for a media server's browse grid, each spanning the whole grid line.
 */
fun LazyGridScope.libraryServerContent(
    shelves: List<LibraryServerShelf>?,
    posterCardStyle: PosterCardStyle,
    rowInset: Dp,
    focusTarget: Pair<String, Int>?,
    focusedIndexes: Map<String, Int>,
    onItemFocused: (rowKey: String, itemIndex: Int) -> Unit,
    isWatched: (MetaPreview) -> Boolean,
    onItemClick: (itemId: String, itemType: String, addonId: String) -> Unit,
    onSeeAll: (CatalogRow) -> Unit,
    onItemLongPress: (MetaPreview, String) -> Unit,
) {
    // Null and empty are kept apart: null means the shelves are not known yet, while an empty list
    // means loading finished and the server returned nothing.
    when {
        // Still loading — show a spinner until the shelves are known.
        shelves == null -> {
            item(span = { GridItemSpan(maxLineSpan) }) {
                EmptyScreenState(
                    title = stringResource(R.string.walled_garden_loading),
                    subtitle = null,
                    icon = null,
                    isLoading = true,
                )
            }
        }
        // Empty state.
        shelves.isEmpty() -> {
            item(span = { GridItemSpan(maxLineSpan) }) {
                EmptyScreenState(
                    title = stringResource(R.string.walled_garden_empty_server),
                    subtitle = null,
                    icon = Icons.Default.Dns,
                    iconSize = 180.dp,
                )
            }
        }
        else -> {
            // One row per shelf; a shelf without items that failed to load shows its
            // failure message instead.
            shelves.forEach { shelf ->
                val row = shelf.row
                val failure = shelf.failure
                // A row with items wins even if a failure is also set; a shelf with neither items
                // nor a failure emits no item at all.
                if (row != null && row.items.isNotEmpty()) {
                    // Row and error items use different key prefixes, so a shelf that switches
                    // state gets a new item identity. Two shelves with the same key would produce
                    // duplicate item keys, which lazy grids reject.
                    item(key = "server_shelf_${shelf.key}", span = { GridItemSpan(maxLineSpan) }) {
                        // The See-all lambda is remembered against the callback and the row, so it
                        // is rebuilt only when either of them changes.
                        val seeAll = remember(onSeeAll, row) { { onSeeAll(row) } }
                        val handleFocus = remember(onItemFocused, shelf) {
                            { index: Int -> onItemFocused(shelf.key, index) }
                        }
                        // forceFocusedIndex is -1 unless the target names this shelf. For example,
                        // a target of ("a", 3) gives 3 on shelf "a" and -1 on shelf "b". On long
                        // press, the row's second argument is dropped and row.addonBaseUrl is
                        // passed in its place.
                        CatalogRowSection(
                            catalog = row,
                            onPosterClick = onItemClick,
                            onSeeAll = seeAll,
                            showSeeAll = row.hasMore,
                            posterCardStyle = posterCardStyle,
                            showLabel = false,
                            isItemWatched = isWatched,
                            onPosterLongPress = { item, _ -> onItemLongPress(item, row.addonBaseUrl) },
                            modifier = Modifier.bleed(rowInset),
                            forceFocusedIndex = focusTarget?.takeIf { it.first == shelf.key }?.second ?: -1,
                            restoredFocusItemIndex = focusedIndexes[shelf.key] ?: -1,
                            onItemFocused = handleFocus,
                        )
                    }
                } else if (failure != null) {
                    item(
                        key = "server_shelf_error_${shelf.key}",
                        span = { GridItemSpan(maxLineSpan) },
                    ) {
                        // The shelf title is formatted into the heading, and the failure supplies
                        // its own message resource as the subtitle.
                        EmptyScreenState(
                            title = stringResource(R.string.library_server_load_failed, shelf.title),
                            subtitle = stringResource(failure.messageRes()),
                            icon = Icons.Default.Dns,
                            iconSize = 180.dp,
                        )
                    }
                }
            }
        }
    }
}

/** Widens the content by [rowInset] on both sides so the horizontal poster rows run past the grid's padding. */
private fun Modifier.bleed(rowInset: Dp): Modifier = layout { measurable, constraints ->
    val inset = rowInset.roundToPx()
    // Both bounds grow by two insets. For example, a maxWidth of 1000px with a 24px inset lets the
    // child measure up to 1048px.
    val widened = constraints.copy(
        minWidth = constraints.minWidth + inset * 2,
        maxWidth = constraints.maxWidth + inset * 2,
    )
    val p = measurable.measure(widened)
    // The reported width subtracts both insets, so the parent still sees 1000px. Placing the child
    // at -inset makes it overhang by 24px on each side.
    layout(p.width - inset * 2, p.height) { p.place(-inset, 0) }
}
