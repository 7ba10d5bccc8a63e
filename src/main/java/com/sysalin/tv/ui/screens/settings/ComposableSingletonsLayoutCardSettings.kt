package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

internal object ComposableSingletonsLayoutCardSettings {
    /**
     * The label resolves through stringResource during composition. Its color comes from
     * SysalinTheme rather than the Text default.
     */
    @JvmField
    val resetDefaultLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.layout_reset_default),
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleMedium
            )
        }
}
