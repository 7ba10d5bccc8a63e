/*
 * Holds a reusable row-scoped composable lambda whose only content is the localized label for
 * marking previous seasons watched.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text
import com.sysalin.tv.R

internal val markPreviousSeasonsWatchedLambda: @Composable RowScope.() -> Unit = {
    Text(
        androidx.compose.ui.res.stringResource(R.string.episodes_mark_previous_seasons_watched)
    )
}
