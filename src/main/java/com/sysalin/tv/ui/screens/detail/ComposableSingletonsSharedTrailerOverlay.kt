/*
 * Holds a reusable row-scoped composable lambda that only shows the localized retry label.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text
import com.sysalin.tv.R

internal val trailerRetryLambda: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_retry))
}
