package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text
import com.sysalin.tv.R

/**
 * Holds a reusable row-scoped composable lambda that only shows the localized close label as its
 * content.
 */
internal val closeLambda: @Composable RowScope.() -> Unit = {
    Text(
        androidx.compose.ui.res.stringResource(R.string.action_close)
    )
}
