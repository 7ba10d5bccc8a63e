/*
 * Holds four fixed composable lambdas, each showing one string resource as Text inside a RowScope,
 * so dialog button content can be shared rather than rebuilt at each call site.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

internal object ComposableSingletonsHexColorDialog {
    @JvmField
    val cancelLabel: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.action_cancel)) }

    @JvmField
    val deleteLabel: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.custom_theme_hex_delete)) }

    @JvmField
    val clearLabel: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.custom_theme_hex_clear)) }

    @JvmField
    val useColorLabel: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.custom_theme_use_color)) }
}
