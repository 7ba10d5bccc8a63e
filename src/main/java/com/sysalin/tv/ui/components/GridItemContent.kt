/*
 * Renders the continue-watching card for one lazy-list index and wires up its focus tracking,
 * click and long-press handlers. It also sizes the card by style. Focus changes go through
 * CardFocusListener into lastFocusedIndex and onItemFocused. A FocusRequester is cached per index
 * in the caller-owned map.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem

class GridItemContent(
    private val items: List<ContinueWatchingItem>,
    private val focusRequesters: MutableMap<Int, FocusRequester>,
    private val lastFocusedIndex: MutableIntState,
    private val onItemFocused: (Int) -> Unit,
    private val cardStyle: ContinueWatchingCardStyle,
    private val posterCardWidthDp: Dp?,
    private val posterCardHeightDp: Dp?,
    private val blurUnwatchedEpisodes: Boolean,
    private val useEpisodeThumbnails: Boolean,
    private val episodeThumbnailCornerRadius: Float,
    private val onItemClick: (ContinueWatchingItem) -> Unit,
    private val optionsItem: MutableState<ContinueWatchingItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // getOrPut creates a requester only the first time an index appears, so later compositions
        // reuse the same one.
        val requester = focusRequesters.getOrPut(index) { FocusRequester() }
        val baseModifier = Modifier.focusRequester(requester)
        // Both handlers are keyed on item, so they are rebuilt only when the item at this index
        // changes.
        val stableClick = remember(item) { StableOnClick(onItemClick, item) }
        val stableLongPress = remember(item) { StableOnLongPress(item, optionsItem) }
        // The focus listener writes this flag, and reading it below recomposes the card whenever
        // focus changes.
        val isCardFocused = remember { mutableStateOf(false) }
        val cardFocused = isCardFocused.value
        val focusListener = remember(lastFocusedIndex, index, onItemFocused) {
            CardFocusListener(lastFocusedIndex, index, onItemFocused, isCardFocused)
        }
        val fullModifier = baseModifier.onFocusChanged(focusListener)

        val cardWidth = when (cardStyle) {
            // Width falls back to two thirds of the height (for example, 180dp becomes 120dp),
            // then to 120dp.
            ContinueWatchingCardStyle.POSTER -> posterCardWidthDp
                ?: posterCardHeightDp?.let { it * (2f / 3f) }
                ?: 120.dp
            ContinueWatchingCardStyle.WIDE -> 320.dp
            ContinueWatchingCardStyle.CARD -> 220.dp
        }
        val cardHeight = when (cardStyle) {
            // Height falls back to 1.5 times the width (for example, 120dp becomes 180dp), so both
            // fallbacks keep a 2:3 poster shape.
            ContinueWatchingCardStyle.POSTER -> posterCardHeightDp
                ?: posterCardWidthDp?.let { it * 1.5f }
                ?: 180.dp
            ContinueWatchingCardStyle.WIDE -> 128.dp
            ContinueWatchingCardStyle.CARD -> 124.dp
        }

        ContinueWatchingCard(
            item = item,
            onClick = stableClick,
            onLongPress = stableLongPress,
            modifier = fullModifier,
            cardWidth = cardWidth,
            cardHeight = cardHeight,
            blurUnwatchedEpisodes = blurUnwatchedEpisodes,
            useEpisodeThumbnails = useEpisodeThumbnails,
            cardStyle = cardStyle,
            isCardFocused = cardFocused,
            episodeThumbnailCornerRadius = episodeThumbnailCornerRadius,
        )
    }
}
