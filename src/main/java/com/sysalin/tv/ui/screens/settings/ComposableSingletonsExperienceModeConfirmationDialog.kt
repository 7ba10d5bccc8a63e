/*
 * Holds the cancel label for the experience mode confirmation dialog as a RowScope lambda that
 * suits button content. It is created once and reused.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.sysalin.tv.R

object ComposableSingletonsExperienceModeConfirmationDialog {
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
}
