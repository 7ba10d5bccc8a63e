/*
 * Keeps the retry action label as one shared RowScope lambda that shows the localized retry
 * string.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

object ComposableSingletonsErrorState {
    internal val retryLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.action_retry))
    }
}
