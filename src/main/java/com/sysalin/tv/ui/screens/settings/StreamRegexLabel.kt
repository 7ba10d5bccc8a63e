/*
 * Draws a padded text label whose color follows a shared focus flag: primary while focused,
 * textPrimary otherwise.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.ui.theme.SysalinTheme

internal class StreamRegexLabel(private val label: String, private val isFocusedState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Reading isFocusedState.value during composition subscribes this label to the flag. It
        // therefore recomposes whenever StreamRegexFocusListener writes a new focus value.
        Text(
            text = (label),
            modifier = (Modifier.padding(
                horizontal = 14.dp,
                vertical = SysalinTheme.spacing.sm
            )),
            color = (if (isFocusedState.value) {
                SysalinTheme.colors.primary
            } else {
                SysalinTheme.colors.textPrimary
            }),
            style = (MaterialTheme.typography.labelLarge)
        )
    }
}
