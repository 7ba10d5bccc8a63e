/*
 * Renders one cell of a lazy home grid from a list of (GridItem, row key) pairs, choosing a hero
 * carousel, a section divider, a content card, a see-all card or a collection folder card by the
 * item's kind. Focus is coordinated through state the caller owns: a map of focus requesters keyed
 * by row key, a shared Ref flag, and state holders for the last focused key, the active
 * continue-watching row key and the saved hero index. Clicks, focus changes and long presses are
 * passed to caller-supplied callbacks.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.GridContentCard
import com.sysalin.tv.ui.components.HeroCarousel
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.util.asStable
import kotlin.jvm.internal.Ref

/** Renders a single cell of the home grid, picked by the kind of [GridItem] at the given index. */
internal class GridHomeItemContent(
    private val items: List<Pair<GridItem, String>>,
    private val shouldRequestInitialFocus: Boolean,
    private val shouldRestoreHeroFocus: Boolean,
    private val heroFocusRequester: FocusRequester,
    private val uiState: HomeUiState,
    private val savedHeroIndex: MutableIntState,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val gridWidth: Float,
    private val hasHero: Boolean,
    private val hasContinueWatching: Boolean,
    private val firstGridFocusableAssigned: Ref.BooleanRef,
    private val firstGridItemFocusRequester: FocusRequester,
    private val focusRequesters: MutableMap<String, FocusRequester>,
    private val isCatalogItemWatched: (MetaPreview) -> Boolean,
    private val posterCardStyle: PosterCardStyle,
    private val onNavigateToCatalogSeeAll: (String, String, String) -> Unit,
    private val catalogSeeAllLabel: String,
    private val lastFocusedGridItemKey: MutableState<String?>,
    private val activeCwRowKey: MutableState<String?>,
    private val onFocusedRowKeyChanged: (String?) -> Unit,
    private val onItemFocus: (String?) -> Unit,
    private val onCatalogItemLongPress: (String, String) -> Unit,
    private val onNavigateToFolderDetail: (String, String) -> Unit,
) {
    /**
     * Called once per grid index. `index` must be within `items`, or the lookup throws. The row
     * key from each pair is used both to look up focus requesters and as the value stored as the
     * last focused key.
     */
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val (gridItem, rowKey) = items[index]
        when (gridItem) {
            is GridItem.Hero -> {
                val heroItems = gridItem.items.asStable()
                // The hero is given the shared hero requester only when initial focus or hero
                // focus restoration was requested. Otherwise it gets null and holds no requester.
                val heroFocusModifier =
                    if (shouldRequestInitialFocus || shouldRestoreHeroFocus) heroFocusRequester else null
                // The carousel starts at the saved index and writes the active item's position
                // back by id. If the id is not found, `indexOfFirst` gives -1 and the saved index
                // becomes 0.
                HeroCarousel(
                    items = heroItems,
                    onItemClick = remember(onNavigateToDetail) {
                        { item: MetaPreview ->
                            onNavigateToDetail(item.id, item.apiType, "")
                        }
                    },
                    onItemFocus = remember {
                        { _: MetaPreview ->
                            lastFocusedGridItemKey.value = null
                            // Clearing both keys when the hero takes focus leaves no grid cell or
                            // continue-watching row recorded as the last focused place.
                            activeCwRowKey.value = null
                        }
                    },
                    onActiveItemChanged = remember(gridItem, savedHeroIndex) {
                        { active: MetaPreview -> savedHeroIndex.intValue = gridItem.items.indexOfFirst { it.id == active.id }.let { if (it >= 0) it else 0 } }
                    },
                    focusRequester = heroFocusModifier,
                    showImdbRatings = uiState.homeImdbRatingsVisibility.showRatings,
                    fullWidth = gridWidth.dp,
                    initialActiveIndex = savedHeroIndex.intValue,
                    mdbListShowOnHero = uiState.mdbListShowOnHero,
                    mdbListRatingOrder = uiState.mdbListRatingOrder,
                    descriptionAutoScrollEnabled = uiState.heroDescriptionAutoScrollEnabled,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            is GridItem.SectionDivider -> {
                // The localized type labels are read here, during composition, because
                // `stringResource` is composable.
                val movieLabel = stringResource(R.string.type_movie)
                val seriesLabel = stringResource(R.string.type_series)
                val rawTitle = gridItem.catalogName
                // Only "movie" and "series" are matched, ignoring case, and mapped to localized
                // labels. Any other type is shown with its first letter capitalized, so "anime"
                // becomes "Anime".
                val rawType = when (gridItem.type.lowercase()) {
                    "movie" -> movieLabel
                    "series" -> seriesLabel
                    else -> gridItem.type.replaceFirstChar { it.uppercase() }
                }
                // For example, with the suffix setting on, catalog "popular" and type "MOVIE" give
                // "Popular - " followed by the localized movie label. A blank type, or the setting
                // turned off, leaves just the capitalized catalog name.
                val dividerTitle = if (uiState.catalogTypeSuffixEnabled && rawType.isNotBlank()) {
                    "${rawTitle.replaceFirstChar { it.uppercase() }} - $rawType"
                } else rawTitle.replaceFirstChar { it.uppercase() }
                SectionDivider(dividerTitle)
            }

            is GridItem.Content -> {
                // A cell can claim the initial-focus requester only when initial focus is
                // requested, there is no hero or continue-watching row above it, and no earlier
                // cell has claimed it yet.
                val isFirstContent = shouldRequestInitialFocus &&
                    !hasHero && !hasContinueWatching &&
                    !firstGridFocusableAssigned.element
                // Cells that do not claim it get a requester created once per row key and reused
                // from the map on recomposition.
                val itemFocusRequester = when {
                    isFirstContent -> {
                        // The Ref is shared by every cell and set during composition. Once the
                        // first eligible Content or SeeAll cell claims the requester, all later
                        // cells get their own requester from the map.
                        firstGridFocusableAssigned.element = true
                        firstGridItemFocusRequester
                    }

                    else -> focusRequesters.getOrPut(rowKey) { FocusRequester() }
                }
                val posterLabelsEnabled = uiState.posterLabelsEnabled
                val catalogItem = gridItem.item
                val watched = isCatalogItemWatched(catalogItem)
                // Clicking a content card passes the item's addon base URL to the detail callback,
                // while the hero passes an empty string.
                GridContentCard(
                    item = catalogItem,
                    onClick = remember(catalogItem, gridItem.addonBaseUrl) {
                        { onNavigateToDetail(catalogItem.id, catalogItem.apiType, gridItem.addonBaseUrl) }
                    },
                    posterCardStyle = posterCardStyle,
                    showLabel = posterLabelsEnabled,
                    isWatched = watched,
                    focusRequester = itemFocusRequester,
                    onFocused = remember(rowKey, catalogItem) {
                        {
                            // On focus, the cell records its row key as the last focused key and
                            // reports both the row key and the item id to the caller.
                            lastFocusedGridItemKey.value = rowKey
                            onFocusedRowKeyChanged(rowKey)
                            onItemFocus(catalogItem.id)
                        }
                    },
                    onLongPress = remember(catalogItem, gridItem.addonBaseUrl) {
                        { onCatalogItemLongPress(catalogItem.id, catalogItem.apiType) }
                    }
                )
            }

            is GridItem.SeeAll -> {
                // Uses the same claim rule as content cells. Whichever eligible Content or SeeAll
                // cell is composed first takes the requester.
                val isFirstSeeAll = shouldRequestInitialFocus &&
                    !hasHero && !hasContinueWatching &&
                    !firstGridFocusableAssigned.element
                val seeAllFocusRequester = when {
                    isFirstSeeAll -> {
                        firstGridFocusableAssigned.element = true
                        firstGridItemFocusRequester
                    }

                    else -> focusRequesters.getOrPut(rowKey) { FocusRequester() }
                }
                SeeAllGridCard(
                    onClick = remember(onNavigateToCatalogSeeAll, gridItem) {
                        { onNavigateToCatalogSeeAll(gridItem.catalogId, gridItem.addonId, gridItem.type) }
                    },
                    posterCardStyle = posterCardStyle,
                    focusRequester = seeAllFocusRequester,
                    onFocused = remember(rowKey) {
                        {
                            // Focusing a see-all card records its key and clears the active
                            // continue-watching row key.
                            lastFocusedGridItemKey.value = rowKey
                            activeCwRowKey.value = null
                        }
                    },
                    label = catalogSeeAllLabel
                )
            }

            is GridItem.CollectionHeader -> SectionDivider(gridItem.title)

            is GridItem.CollectionFolder -> GridCollectionFolderCard(
                folder = gridItem.folder,
                collectionTitle = gridItem.collectionTitle,
                focusGlowEnabled = gridItem.focusGlowEnabled,
                posterCardStyle = posterCardStyle,
                focusRequester = focusRequesters.getOrPut(rowKey) { FocusRequester() },
                onFocused = remember(rowKey) {
                    {
                        // A folder card records its own row key both as the last focused key and
                        // as the active continue-watching row key. It never claims the
                        // initial-focus requester.
                        lastFocusedGridItemKey.value = rowKey
                        activeCwRowKey.value = rowKey
                    }
                },
                onClick = remember(gridItem.collectionId, gridItem.folder.id) {
                    { onNavigateToFolderDetail(gridItem.collectionId, gridItem.folder.id) }
                }
            )
        }
    }
}
