/*
 * Draws the text of one season tab inside a column, picking a label from the season number and a
 * colour from selection and focus. isFocused is read during composition, so a change to it
 * recomposes the label with the new colour.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

internal class SeasonTabLabel(
    private val season: Int,
    private val isSelected: Boolean,
    private val isFocused: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Season 0 holds the specials
        val label = if (season == 0) {
            stringResource(R.string.episodes_specials)
        } else {
            stringResource(R.string.episodes_season, season)
        }
        val labelStyle = MaterialTheme.typography.labelLarge
        // Selection beats focus: a selected tab stays black even while focused, and only an
        // unselected focused tab uses onSecondary.
        val textColor = when {
            isSelected -> Color.Black
            isFocused.value -> SysalinTheme.colors.onSecondary
            else -> SysalinTheme.extendedColors.textSecondary
        }
        Text(
            text = label,
            style = labelStyle,
            color = textColor,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
        )
    }
}
