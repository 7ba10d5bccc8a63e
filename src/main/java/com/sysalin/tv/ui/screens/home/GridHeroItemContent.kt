/*
 * Draws the hero carousel cell of a home lazy grid and wires its callbacks to state shared with
 * the rest of the grid. For the item at a given index, only a GridItem.Hero renders, and its
 * entries go to HeroCarousel. A click sends the entry's id and apiType with an empty string to
 * onNavigateToDetail. Focus writes the entry id to lastFocusedGridItemKey and nulls
 * activeCwRowKey. A change of active entry writes its position to savedHeroIndex, which later
 * seeds initialActiveIndex.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.sysalin.tv.ui.components.HeroCarousel
import com.sysalin.tv.ui.util.asStable

private class GridHeroItemContent(
    private val items: List<Pair<GridItem, String>>,
    private val shouldRequestInitialFocus: Boolean,
    private val shouldRestoreHeroFocus: Boolean,
    private val heroFocusRequester: FocusRequester,
    private val uiState: HomeUiState,
    private val savedHeroIndex: MutableIntState,
    private val onNavigateToDetail: (Any?, Any?, Any?) -> Unit,
    private val gridWidth: Float,
    private val lastFocusedGridItemKey: MutableState<Any?>,
    private val activeCwRowKey: MutableState<Any?>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The string half of each pair is unused here, and an index outside items throws.
        val (item, _) = items[index]
        if (item is GridItem.Hero) {
            // If the active entry is not in item.items, indexOf gives -1, the indices check fails
            // and savedHeroIndex keeps its old value; for example, with three entries and the
            // second one active, 1 is stored.
            HeroCarousel(
                items = item.items.asStable(),
                onItemClick = remember(onNavigateToDetail) {
                    { meta -> onNavigateToDetail(meta.id, meta.apiType, "") }
                },
                onItemFocus = remember {
                    { focused ->
                        lastFocusedGridItemKey.value = focused.id
                        activeCwRowKey.value = null
                    }
                },
                onActiveItemChanged = remember(item, savedHeroIndex) {
                    { active -> val heroIndex = item.items.indexOf(active); if (heroIndex in item.items.indices) savedHeroIndex.intValue = heroIndex }
                },
                // Only hand the requester over when the hero should take or restore focus
                focusRequester = heroFocusRequester.takeIf { shouldRequestInitialFocus || shouldRestoreHeroFocus },
                showImdbRatings = uiState.homeImdbRatingsVisibility.showRatings,
                fullWidth = gridWidth.dp,
                initialActiveIndex = savedHeroIndex.intValue,
                mdbListShowOnHero = uiState.mdbListShowOnHero,
                mdbListRatingOrder = uiState.mdbListRatingOrder,
                descriptionAutoScrollEnabled = uiState.heroDescriptionAutoScrollEnabled,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
