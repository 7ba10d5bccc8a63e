/*
 * Renders the season tab for one index of a lazy season list as a TV card. The season number at
 * that index sets whether the tab is selected, whether it is an edge tab, and which focus
 * requester it uses. That requester is either the caller's selected-tab requester or one cached
 * per season in a map that all items share. Focus changes write into state shared across the tabs.
 * An optional key handler and the select action coordinate through a remembered long-press flag.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardBorder
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CardScale

import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.rememberLongPressKeyTracker

import kotlin.collections.first
import kotlin.collections.last

internal class SeasonTabsItemContent(
    private val items: List<Int>,
    private val selectedSeason: Int,
    private val isRtl: Boolean,
    private val sortedSeasons: List<Int>,
    private val selectedTabFocusRequester: FocusRequester,
    private val isFocusEnabled: Boolean,
    private val downFocusRequester: FocusRequester?,
    private val upFocusRequester: FocusRequester?,
    private val onSeasonLongPress: ((Int) -> Unit)?,
    private val tabShape: RoundedCornerShape,
    private val onSeasonSelected: (Int) -> Unit,
    private val tabScale: CardScale,
    private val tabBorder: CardBorder,
    private val seasonFocusRequesters: MutableMap<Int, FocusRequester>,
    private val lastFocusedSeason: MutableState<Int?>,
    private val suppressFocusSwitch: MutableState<Boolean>,
    private val pendingSeason: MutableState<Int?>,
    private val textSecondary: Color,
    private val tabTextStyle: TextStyle
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must lie within items.
        val season = items[index]
        val isSelected = season == selectedSeason
        // The edge tabs swap sides in right-to-left layouts.
        val isFirst = if (isRtl) season == sortedSeasons.first() else season == sortedSeasons.last()
        // Example with sortedSeasons [1, 2, 3]: left to right, season 3 is first and season 1 is
        // last; right to left this is reversed. A lone season is both. sortedSeasons must not be
        // empty, since first() and last() throw on an empty list.
        val isLast = if (isRtl) season == sortedSeasons.last() else season == sortedSeasons.first()
        val isFocused = remember { mutableStateOf(false) }
        // Remembered, so the key handler and the select action share one flag across
        // recompositions.
        val longPressTriggered = remember { mutableStateOf(false) }
        val keyTracker = rememberLongPressKeyTracker()

        // The selected tab uses the caller's requester, so outer code can move focus straight to
        // the current season.
        val tabFocusRequester = if (isSelected) {
            selectedTabFocusRequester
        } else {
            // Keyed on season. The first time season 2 needs a requester, a new one is stored in
            // the shared map; later compositions of season 2 get the stored one back.
            remember(season) {
                seasonFocusRequesters[season] ?: FocusRequester().also { requester ->
                    seasonFocusRequesters[season] = requester
                }
            }
        }

        // A long press (or MENU) fires through the key handler, and the key release can still
        // produce a click: the select action swallows that one click.
        Card(
            onClick = SeasonSelectAction(onSeasonSelected, season, longPressTriggered),
            modifier = Modifier
                .focusRequester(tabFocusRequester)
                .focusProperties(FocusPropertiesUpdater(isFocusEnabled, isFirst, isLast, isSelected, downFocusRequester, upFocusRequester))
                .onFocusChanged(SeasonTabFocusListener(season, isSelected, isFocused, lastFocusedSeason, suppressFocusSwitch, pendingSeason))
                .then(
                    if (onSeasonLongPress != null) {
                        // Attached only when a long-press callback exists; otherwise the plain
                        // Modifier leaves the chain unchanged.
                        Modifier.onPreviewKeyEvent(SeasonTabKeyHandler(onSeasonLongPress, season, keyTracker, longPressTriggered))
                    } else {
                        Modifier
                    }
                )
                .semantics(properties = SeasonTabRoleSemantics(isSelected))
                .testTag(DetailTestTags.season(season)),
            shape = CardDefaults.shape(shape = tabShape),
            colors = CardDefaults.colors(
                containerColor = if (isSelected) {
                    // Selected tabs use surfaceVariant and others backgroundCard; while focused,
                    // either one shows the secondary color.
                    SysalinTheme.colors.surfaceVariant
                } else {
                    SysalinTheme.colors.backgroundCard
                },
                focusedContainerColor = SysalinTheme.colors.secondary
            ),
            scale = tabScale,
            border = tabBorder
        ) {
            // The label receives the focus state object itself, so it reads the changes the focus
            // listener makes.
            SeasonTabLabel(season, isSelected, textSecondary, tabTextStyle, isFocused)
        }
    }
}
