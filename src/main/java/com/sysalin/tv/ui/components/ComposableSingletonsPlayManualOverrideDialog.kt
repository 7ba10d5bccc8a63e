/*
 * Keeps the two play-choice button labels as shared RowScope lambdas. They read the same string
 * resources as the matching continue-watching labels, so both places show identical text.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

object ComposableSingletonsPlayManualOverrideDialog {
    internal val playManuallyLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.play_manually))
    }

    internal val startFromBeginningLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_start_from_beginning))
    }
}
