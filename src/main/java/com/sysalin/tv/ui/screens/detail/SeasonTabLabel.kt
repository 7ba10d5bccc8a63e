/*
 * Draws the text of one season tab. It picks the label by season number and the colour by focus,
 * read from shared state, and by selection.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

@Composable
internal fun ColumnScope.SeasonTabLabel(
    season: Int,
    isSelected: Boolean,
    textSecondary: Color,
    tabTextStyle: TextStyle,
    isFocusedState: MutableState<Boolean>,
) {
    // Season 0 shows the specials string. Any other number is formatted into the season string, so
    // 3 fills the season label with 3.
    val label = if (season == 0) {
        stringResource(R.string.episodes_specials)
    } else {
        stringResource(R.string.episodes_season, season)
    }
    val isFocused = isFocusedState.value
    // Focus wins over selection: a focused selected tab uses onSecondary, not textPrimary.
    val textColor = if (isFocused) {
        SysalinTheme.colors.onSecondary
    } else if (isSelected) {
        SysalinTheme.colors.textPrimary
    } else {
        textSecondary
    }
    Text(
        text = label,
        style = tabTextStyle,
        color = textColor,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
    )
}
