/*
 * Draws the move-down arrow for the source at index, dimmed to the tertiary text color when it is
 * the last source in folder and cannot move further down.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Icon
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.ui.theme.SysalinTheme

internal class FolderEditorMoveDownButtonContent(
    private val index: Int,
    private val folder: CollectionFolder,
) {
    @Composable
    fun RowScope.Content() {
        val label = stringResource(R.string.cd_move_down)
        // With three sources, indexes 0 and 1 get the secondary tint and index 2 the tertiary one.
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = label,
            tint = if (index < folder.sources.size - 1) {
                SysalinTheme.colors.textSecondary
            } else {
                SysalinTheme.colors.textTertiary
            },
        )
    }
}
