package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

/**
 * Each field is built once when this object loads, so every caller passes the same lambda
 * instance. The labels resolve through stringResource during composition.
 */
internal object ComposableSingletonsHexColorDialog {
    @JvmField
    val lambda_1340510077: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.action_cancel)) }

    @JvmField
    val lambda_1452823033: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.custom_theme_hex_delete)) }

    @JvmField
    val lambda_2042444670: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.custom_theme_hex_clear)) }

    @JvmField
    val lambda_2140209670: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.custom_theme_use_color)) }
}
