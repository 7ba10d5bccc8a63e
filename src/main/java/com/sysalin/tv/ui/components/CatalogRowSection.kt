/*
 * Shows one catalog as a title over a horizontally scrolling LazyRow of poster cards, with an
 * optional trailing See All card. Each index gets its FocusRequester from one per-row map, so the
 * forced-focus effect, the focus restorer and the card itself all aim at the same node. A click
 * passes the item id and type, together with the catalog's addon base URL, up to the caller. Focus
 * and long press report the item's index.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * One catalog as a titled horizontal poster row. The title is the catalog name, with the type
 * ("Popular - Movie") and the addon name when asked. A See All card ends the row when [showSeeAll].
 *
 * Focus: [forceFocusedIndex] (>= 0) pulls focus onto that item whenever it or [focusResetKey]
 * changes; entering the row lands on it or [restoredFocusItemIndex] (else the first item) when
 * [enableRowFocusRestorer]; Up from the row goes to [upFocusRequester] when given.
 */
@Composable
fun CatalogRowSection(
    catalog: CatalogRow,
    onPosterClick: (id: String, type: String, addonBaseUrl: String) -> Unit,
    modifier: Modifier = Modifier,
    onSeeAll: () -> Unit = {},
    showSeeAll: Boolean = false,
    posterCardStyle: PosterCardStyle = PosterCardStyle(),
    showLabel: Boolean = false,
    showCatalogTypeSuffix: Boolean = false,
    catalogAddonName: Boolean = false,
    focusResetKey: Any? = null,
    forceFocusedIndex: Int = -1,
    firstItemFocusRequester: FocusRequester? = null,
    rowFocusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    rowListState: LazyListState? = null,
    enableRowFocusRestorer: Boolean = true,
    restoredFocusItemIndex: Int = -1,
    onItemFocused: (Int) -> Unit = {},
    onPosterLongPress: ((MetaPreview, Int) -> Unit)? = null,
    isItemWatched: (MetaPreview) -> Boolean = { false },
) {
    // A caller-supplied state lets the caller keep or drive the scroll position. Otherwise the
    // state is remembered here and is lost when the row leaves composition.
    val listState = rowListState ?: rememberLazyListState()
    // The map is keyed by catalogId, addonId and apiType, so a different catalog in the same slot
    // gets fresh requesters. It is a plain map, not snapshot state, so adding requesters triggers
    // no recomposition.
    val requesters = remember(catalog.catalogId, catalog.addonId, catalog.apiType) { mutableMapOf<Int, FocusRequester>() }
    // Index 0 uses the caller's firstItemFocusRequester when one is given, so outside code can
    // focus the first poster. Every other index gets a requester created on first use and reused
    // afterwards.
    fun requesterFor(index: Int): FocusRequester =
        if (index == 0 && firstItemFocusRequester != null) firstItemFocusRequester
        else requesters.getOrPut(index) { FocusRequester() }

    // Reruns when either key changes. Changing only focusResetKey therefore re-focuses the same
    // index again.
    LaunchedEffect(focusResetKey, forceFocusedIndex) {
        // A negative index means no forced focus, and an empty row has nothing to focus.
        if (forceFocusedIndex < 0 || catalog.items.isEmpty()) return@LaunchedEffect
        // Indices past the end clamp to the last item. For example, forceFocusedIndex 12 with 5
        // items gives index 4.
        val index = forceFocusedIndex.coerceAtMost(catalog.items.lastIndex)
        // Scrolls only when the target is off screen, so a visible target does not make the row
        // jump.
        if (listState.layoutInfo.visibleItemsInfo.none { it.index == index }) listState.scrollToItem(index)
        // The item may only attach a frame or two after the scroll.
        repeat(10) {
            // Waits one frame before each attempt. requestFocus throws while its requester is not
            // attached to a composed item, and runCatching turns that into another try. After ten
            // failed frames the effect gives up without any error.
            withFrameNanos { }
            if (runCatching { requesterFor(index).requestFocus() }.isSuccess) return@LaunchedEffect
        }
    }

    // Resolved here because stringResource is composable and cannot be called inside the
    // buildString lambda.
    val movieLabel = stringResource(R.string.type_movie)
    val seriesLabel = stringResource(R.string.type_series)
    val title = buildString {
        // Only the first character is uppercased: "popular" becomes "Popular" and the rest is
        // unchanged.
        append(catalog.catalogName.replaceFirstChar { it.uppercase() })
        if (showCatalogTypeSuffix && catalog.apiType.isNotBlank()) {
            append(" - ")
            // apiType is compared lowercased, so "Movie" and "MOVIE" both get the localized movie
            // label. An unknown type such as "anime" is shown as "Anime".
            append(
                when (catalog.apiType.lowercase()) {
                    "movie" -> movieLabel
                    "series" -> seriesLabel
                    else -> catalog.apiType.replaceFirstChar { it.uppercase() }
                }
            )
        }
        // With both flags set, name "popular", type "movie" and addon "Extra" give "Popular -
        // Movie · Extra". A blank addon name adds nothing.
        if (catalogAddonName && catalog.addonName.isNotBlank()) append(" · ").append(catalog.addonName)
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = SysalinTheme.colors.textPrimary,
            modifier = Modifier.padding(start = SysalinTheme.spacing.xl, bottom = SysalinTheme.spacing.sm),
        )
        // Focus entering the row from outside lands here (a forced index first), unless the row
        // remembers the item it last had focused.
        val restoreTarget = forceFocusedIndex.takeIf { it in catalog.items.indices }
            ?: restoredFocusItemIndex.takeIf { it in catalog.items.indices } ?: 0
        // The restorer is added only for a non-empty row; requesterFor(restoreTarget) is its
        // fallback when there is no remembered child. The Up override sits on the whole group, so
        // Up from any poster goes to upFocusRequester.
        LazyRow(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (rowFocusRequester != null) Modifier.focusRequester(rowFocusRequester) else Modifier)
                .then(if (enableRowFocusRestorer && catalog.items.isNotEmpty()) Modifier.focusRestorer(requesterFor(restoreTarget)) else Modifier)
                .then(if (upFocusRequester != null) Modifier.focusProperties { up = upFocusRequester } else Modifier)
                .focusGroup(),
            contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xl),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            // The key joins id and index, so duplicate ids within one catalog still get unique
            // keys. The cost is that inserting an item changes the keys of every item after it.
            items(count = catalog.items.size, key = { index -> "${catalog.items[index].id}_$index" }) { index ->
                val item = catalog.items[index]
                GridContentCard(
                    item = item,
                    onClick = { onPosterClick(item.id, item.apiType, catalog.addonBaseUrl) },
                    posterCardStyle = posterCardStyle,
                    showLabel = showLabel,
                    isWatched = isItemWatched(item),
                    focusRequester = requesterFor(index),
                    onLongPress = onPosterLongPress?.let { { it(item, index) } },
                    enableLongPress = onPosterLongPress != null,
                    onFocused = { onItemFocused(index) },
                )
            }
            // The See All card has no requester and reports no focus. forceFocusedIndex and the
            // restore target can never land on it, and onItemFocused never fires for it. With no
            // long press, it renders as the lightweight card.
            if (showSeeAll) {
                item(key = "see_all") {
                    PosterCardFrame(
                        onClick = onSeeAll,
                        posterCardStyle = posterCardStyle,
                        modifier = Modifier,
                        focusRequester = null,
                        onFocused = {},
                        onLongPress = null,
                    ) {
                        // Uses the catalog name as the icon's description, so the card is
                        // announced by which catalog it opens.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                            contentDescription = catalog.catalogName,
                            tint = SysalinTheme.colors.textPrimary,
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }
                }
            }
        }
    }
}
