/*
 * Supplies fixed content for a diagnostics card shown when no playback data exists. The card shows
 * a title and a secondary message, and it is wrapped so it can be used as a lazy list item.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Colors and spacing come from SysalinTheme. The title uses the primary color with labelMedium,
 * and the message uses textSecondary with bodySmall. An xs spacer separates them.
 */
object ComposableSingletonsDiagnosticsCard {
    // Placeholder card shown when no playback diagnostics are available
    internal val noPlaybackDataContent: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.diag_last_playback_title),
            color = SysalinTheme.colors.primary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(SysalinTheme.spacing.xs))
        Text(
            text = stringResource(R.string.diag_no_data),
            color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Passes the shared content lambda to DiagnosticsSectionCard, so the placeholder text is
     * defined only in the content above.
     */
    internal val noPlaybackDataCard: @Composable LazyItemScope.() -> Unit = {
        DiagnosticsSectionCard(noPlaybackDataContent)
    }
}
