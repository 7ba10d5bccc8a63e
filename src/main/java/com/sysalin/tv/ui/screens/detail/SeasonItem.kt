/*
 * Draws one season button in a lazy list, showing the season number at the given index through
 * SeasonLabel and passing it to onSeasonSelected on click. Only a button whose number equals
 * season gets selectedSeasonFocusRequester, secondary colors and the selected semantics flag; the
 * rest use the card background and primary text color.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import com.sysalin.tv.ui.theme.SysalinTheme

@ExperimentalTvMaterial3Api
internal class SeasonItem(
    private val items: List<Int>,
    private val season: Int?,
    private val selectedSeasonFocusRequester: FocusRequester,
    private val onSeasonSelected: (Int) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val currentSeason = items[index]
        // When season is null no Int matches, so no button takes the focus requester and none is
        // marked selected.
        val modifier = if (currentSeason == season) {
            Modifier.focusRequester(selectedSeasonFocusRequester)
        } else {
            Modifier
        }
        // Keyed on the callback and season number, the click lambda is reused across
        // recompositions instead of rebuilt each time.
        val onClick = remember(onSeasonSelected, currentSeason) {
            { onSeasonSelected(currentSeason) }
        }
        // Marks the button of the currently chosen season as selected for accessibility
        val semantics: SemanticsPropertyReceiver.() -> Unit = remember(currentSeason, season) {
            { selected = (currentSeason == season) }
        }
        Button(
            onClick = onClick,
            modifier = modifier
                .semantics(properties = semantics),
            colors = ButtonDefaults.colors(
                containerColor = if (currentSeason == season)
                    SysalinTheme.colors.secondary else SysalinTheme.colors.backgroundCard,
                contentColor = if (currentSeason == season)
                    SysalinTheme.colors.onSecondary else SysalinTheme.colors.textPrimary
            ),
            content = {
                SeasonLabel(currentSeason)
            }
        )
    }
}
