/*
 * Draws the move-up arrow for the source at index, dimmed to the tertiary text color for index 0,
 * the first source, which cannot move higher.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Icon
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

internal class FolderEditorMoveUpButtonContent(
    private val index: Int,
) {
    @Composable
    fun RowScope.Content() {
        val label = stringResource(R.string.cd_move_up)
        // Only the tint depends on index; the localized label doubles as the icon's content
        // description.
        Icon(
            imageVector = Icons.Default.KeyboardArrowUp,
            contentDescription = label,
            tint = if (index > 0) {
                SysalinTheme.colors.textSecondary
            } else {
                SysalinTheme.colors.textTertiary
            },
        )
    }
}
